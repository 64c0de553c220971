package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * A wall along a polyline from (x, y), its points relative to that origin; closed, it encloses
 * an area.
 */
public class Wall extends AbstractWall implements OMWall, ISegmentModel {

	private OMPointList<OMPoint3D> pointList = new GPointList3D(new double[] { 0, 0, 0, 50, 0, 0 });

	private boolean closed;

	private boolean controlPoints;

	public Wall() {
		super();
	}

	public Wall(String name) {
		super(name);
	}

	@Override
	public OMPointList<OMPoint3D> getPointList() {
		return pointList;
	}

	/**
	 * @throws IllegalArgumentException for a list of fewer than two points
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setPointList(OMPointList value) {
		if (value == null || value.size() < 2) {
			throw new IllegalArgumentException("A wall needs at least two points");
		}
		OMPointList<OMPoint3D> old = pointList;
		pointList = value;
		firePropertyChange("pointlist changed", old, value);
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void setClosed(boolean value) {
		boolean old = closed;
		closed = value;
		firePropertyChange("Closed", old, value);
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	@Override
	public void setControlPoints(boolean value) {
		boolean old = controlPoints;
		controlPoints = value;
		firePropertyChange("Control Points", old, value);
	}

	@Override
	public List<RoadSegment> getSegments() {
		return SegmentModelImpl.segmentsOf(getPointList());
	}
}
