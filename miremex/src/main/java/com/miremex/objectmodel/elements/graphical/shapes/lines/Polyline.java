/*
 * Keeps the points of a polyline as a 3D list relative to its origin, plus a closed flag. The list
 * must hold at least two points; setPointList enforces this and the default list satisfies it.
 * getLength walks consecutive points and closes the loop when the flag is set. getBounds flattens
 * the points into x and y pairs for boundsOf, dropping z.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.BadHierarchyElementClassWhichHasElementSubclass;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A polyline (a polygon when closed) whose points lie relative to its origin (x, y, z): the
 * first point is normally (0, 0, 0).
 */
@BadHierarchyElementClassWhichHasElementSubclass
public class Polyline extends BaseLine implements OMPolyline {

	/**
	 * The default array is read three numbers at a time, giving two points: (0, 0, 0) and (50, 0,
	 * 0).
	 */
	@Property("pointlist changed")
	private OMPointList<OMPoint3D> pointList = new GPointList3D(new double[] { 0, 0, 0, 50, 0, 0 });

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.POLYLINE_CLOSED)
	@Property("Polyline closed")
	private boolean closed;

	public Polyline() {
		super();
	}

	public Polyline(String name) {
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
	public void setPointList(OMPointList<OMPoint3D> pointList) {
		// A rejected list throws before any field changes, so the old list stays in place and no
		// event fires.
		if (pointList == null || pointList.size() < 2) {
			throw new IllegalArgumentException("A polyline needs at least two points");
		}
		OMPointList<OMPoint3D> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public int getPointsCount() {
		return pointList.size();
	}

	/**
	 * @return the length along the points, back to the first one when closed
	 */
	public double getLength() {
		double length = 0;
		int n = pointList.size();
		// With n points the loop visits n - 1 segments, or n when closed, and i % n wraps the last
		// segment back to point 0. For (0,0,0), (3,0,0), (3,4,0) the length is 3 + 4 = 7 open and
		// 7 + 5 = 12 closed.
		for (int i = 1; i < n + (closed ? 1 : 0); i++) {
			OMPoint3D a = pointList.get(i - 1), b = pointList.get(i % n);
			length += Math.sqrt(Math.pow(b.getX() - a.getX(), 2) + Math.pow(b.getY() - a.getY(), 2)
					+ Math.pow(b.getZ() - a.getZ(), 2));
		}
		return length;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void setClosed(boolean closed) {
		boolean old = this.closed;
		this.closed = closed;
		firePropertyChange("Polyline closed", old, closed);
	}

	@Override
	public String getPointsCode() {
		return getCode("Points Code");
	}

	@Override
	public void setPointsCode(String value) {
		setCode("Points Code", value);
	}

	@Override
	public GPrecisionRectangle getBounds() {
		// Uses two slots per point, x at even indices and y at odd ones; z is not passed on.
		double[] xy = new double[2 * pointList.size()];
		for (int i = 0; i < pointList.size(); i++) {
			xy[2 * i] = pointList.get(i).getX();
			xy[2 * i + 1] = pointList.get(i).getY();
		}
		return boundsOf(xy);
	}
}
