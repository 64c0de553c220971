/*
 * A lane connector that links a lane of a source to a lane of a target and carries its own point
 * list. getSegments derives road segments from that list on each call. The junction comes from the
 * parent and the road from the source, and every setter fires a change event with the old and new
 * values.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.SegmentModelImpl;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * A lane connector of a junction: the way (points relative to (x, y)) from a lane of its source road
 * to a lane of its target road.
 */
public class LaneConnector extends AbstractRoadMarkup implements OMLaneConnector, ISegmentModel {

	/**
	 * Starts from the same literal array as Road's default point list; setPointList fires this
	 * same property string.
	 */
	@Property("pointlist changed")
	private OMPointList<OMPoint3D> pointList = new GPointList3D(new double[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 50, 0, 0, 50, 0, 0 });

	/**
	 * Lane numbers are plain ints starting at 0, with no check against the lane counts of the
	 * roads.
	 */
	private int sourceLane;

	private IConnectable source;

	private int targetLane;

	private IConnectable target;

	/**
	 * The property string is spelled "Conrol Points", and setControlPoints fires that same string.
	 */
	@Property("Conrol Points")
	private boolean controlPoints;

	private boolean customPoints;

	public LaneConnector() {
		super();
	}

	public LaneConnector(String name) {
		super(name);
	}

	@Override
	public OMPointList<OMPoint3D> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint3D> pointList) {
		OMPointList<OMPoint3D> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public int getSourceLane() {
		return sourceLane;
	}

	@Override
	public void setSourceLane(int sourceLane) {
		int old = this.sourceLane;
		this.sourceLane = sourceLane;
		firePropertyChange("Source Lane", old, sourceLane);
	}

	@Override
	public IConnectable getSource() {
		return source;
	}

	@Override
	public void setSource(IConnectable source) {
		IConnectable old = this.source;
		this.source = source;
		// Only the field and the event change; unlike Road.setSource, nothing is registered on the
		// old or new end.
		firePropertyChange("Connection Source", old, source);
	}

	@Override
	public int getTargetLane() {
		return targetLane;
	}

	@Override
	public void setTargetLane(int targetLane) {
		int old = this.targetLane;
		this.targetLane = targetLane;
		firePropertyChange("Target Lane", old, targetLane);
	}

	@Override
	public IConnectable getTarget() {
		return target;
	}

	@Override
	public void setTarget(IConnectable target) {
		IConnectable old = this.target;
		this.target = target;
		firePropertyChange("Connection Target", old, target);
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	@Override
	public void setControlPoints(boolean controlPoints) {
		boolean old = this.controlPoints;
		this.controlPoints = controlPoints;
		firePropertyChange("Conrol Points", old, controlPoints);
	}

	@Override
	public boolean isCustomPoints() {
		return customPoints;
	}

	@Override
	public void setCustomPoints(boolean customPoints) {
		boolean old = this.customPoints;
		this.customPoints = customPoints;
		firePropertyChange("Custom Points", old, customPoints);
	}

	@Override
	public OMRoadJunction getJunction() {
		// Null when the parent is missing or is not a road junction.
		return getParent() instanceof OMRoadJunction junction ? junction : null;
	}

	@Override
	public OMRoad getRoad() {
		// Read from the source only, so a connector whose source is not a road yields null even
		// when its target is one.
		return source instanceof OMRoad road ? road : null;
	}

	@Override
	public List<RoadSegment> getSegments() {
		// Recomputed from the current point list on every call.
		return SegmentModelImpl.segmentsOf(pointList);
	}
}
