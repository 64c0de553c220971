package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * A wall along a polyline from (x, y), its points relative to that origin; closed, it encloses
 * an area.
 */
public class Wall extends AbstractWall implements OMWall, ISegmentModel {

	@Property("pointlist changed")
	private OMPointList<OMPoint3D> pointList = new GPointList3D(new double[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 50, 0, 0, 50, 0, 0 });

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Wall Filling Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.POLYLINE_CLOSED)
	@Property("Polyline closed")
	private boolean closed;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Polyline closed")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CONROL_POINTS)
	@Property("Conrol Points")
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
		firePropertyChange("Polyline closed", old, value);
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	@Override
	public void setControlPoints(boolean value) {
		boolean old = controlPoints;
		controlPoints = value;
		firePropertyChange("Conrol Points", old, value);
	}

	@Override
	public List<RoadSegment> getSegments() {
		return SegmentModelImpl.segmentsOf(getPointList());
	}

	public void setPointList3D(PointList3D pointList) {
		setPointList(toPointList(pointList));
	}

	/**
	 * @return whether the outline, closed, can be filled: no two of its sides that do not meet at a
	 *         point cross or touch each other
	 */
	public boolean mayBeFilled() {
		return mayBeFilled(pointList, 3);
	}

	/**
	 * @param stride how many entries of the list make one corner (a wall's list holds each corner
	 *               with two control points, so 3; a plain outline 1)
	 * @return whether the outline through the corners, closed, can be filled: no two of its sides
	 *         that do not meet at a point cross or touch each other
	 */
	public static boolean mayBeFilled(OMPointList<OMPoint3D> pointList, int stride) {
		int n = pointList.size() / stride;
		for (int i = 0; i < n; i++) {
			for (int j = i + 1; j < n; j++) {
				if (j == i + 1 || (i == 0 && j == n - 1)) {
					continue;
				}
				if (sidesMeet(pointList.get(stride * i), pointList.get(stride * ((i + 1) % n)), pointList.get(stride * j), pointList.get(stride * ((j + 1) % n)))) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean sidesMeet(OMPoint3D a, OMPoint3D b, OMPoint3D c, OMPoint3D d) {
		double d1 = turn(c, d, a), d2 = turn(c, d, b), d3 = turn(a, b, c), d4 = turn(a, b, d);
		if (d1 * d2 < 0 && d3 * d4 < 0) {
			return true;
		}
		return d1 == 0 && within(c, d, a) || d2 == 0 && within(c, d, b) || d3 == 0 && within(a, b, c) || d4 == 0 && within(a, b, d);
	}

	private static double turn(OMPoint3D from, OMPoint3D to, OMPoint3D p) {
		return (to.getX() - from.getX()) * (p.getY() - from.getY()) - (to.getY() - from.getY()) * (p.getX() - from.getX());
	}

	private static boolean within(OMPoint3D from, OMPoint3D to, OMPoint3D p) {
		return Math.min(from.getX(), to.getX()) <= p.getX() && p.getX() <= Math.max(from.getX(), to.getX())
				&& Math.min(from.getY(), to.getY()) <= p.getY() && p.getY() <= Math.max(from.getY(), to.getY());
	}
}
