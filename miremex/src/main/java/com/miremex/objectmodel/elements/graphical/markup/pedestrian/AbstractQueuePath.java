/*
 * Generic base for queue polylines with point type PT. It keeps a capacity as text, a point list,
 * a limited-capacity switch and a reversed switch, and each setter fires a property change. For
 * the ISegmentModel side it derives road segments from the point list. Only the point list carries
 * an @Property annotation, and its key "pointlist changed" is the same string setPointList fires.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.SegmentModelImpl;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * A queue of a service group: a polyline along which pedestrians wait.
 */
public abstract class AbstractQueuePath<PT extends OMPoint> extends AbstractServicesElement implements OMAbstractQueuePath<PT>, ISegmentModel {

	private String capacity;

	@Property("pointlist changed")
	private OMPointList<PT> pointList;

	private boolean limitedCapacity;

	private boolean reversed;

	public AbstractQueuePath() {
		super();
	}

	public AbstractQueuePath(String name) {
		super(name);
	}

	@Override
	public String getCapacity() {
		return capacity;
	}

	@Override
	public void setCapacity(String capacity) {
		String old = this.capacity;
		this.capacity = capacity;
		firePropertyChange("Capacity", old, capacity);
	}

	@Override
	public OMPointList<PT> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<PT> pointList) {
		OMPointList<PT> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public boolean isLimitedCapacity() {
		return limitedCapacity;
	}

	@Override
	public void setLimitedCapacity(boolean limitedCapacity) {
		boolean old = this.limitedCapacity;
		this.limitedCapacity = limitedCapacity;
		firePropertyChange("Limited Capacity", old, limitedCapacity);
	}

	@Override
	public boolean isReversed() {
		return reversed;
	}

	@Override
	public void setReversed(boolean reversed) {
		boolean old = this.reversed;
		this.reversed = reversed;
		firePropertyChange("Reversed", old, reversed);
	}

	@Override
	public List<RoadSegment> getSegments() {
		// Segments are rebuilt from the current point list on each call rather than stored, so a
		// new list from setPointList is reflected on the next call.
		return SegmentModelImpl.segmentsOf(pointList);
	}
}
