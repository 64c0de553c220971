package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * The points of the markup drawn along segments, in the editor's geometry ({@link PointList},
 * {@link PrecisionPoint}, {@link Vector}): points at offsets, offsets of points, and the edits of
 * the three-entry point lists that {@link RoadSegmentUtilities} describes (vertex at 3k, its
 * incoming control at 3k + 1, its outgoing control at 3k + 2). Points given with a segment model
 * are in the coordinates of the element's container, except for {@link #computeOffsetPoint};
 * points given with a list of segments are in the segments' coordinates.
 */
public class RoadPointUtilities {

	/** Distance within which a point is on a vertex or a segment. */
	private static final double TOLERANCE = 0.5;

	private RoadPointUtilities() {
	}

	// Points at an offset ///////////////////////////////////////////////

	public static void getPointAt(List<? extends RoadSegment> segments, PrecisionPoint out, double offset) {
		GPrecisionPoint point = new GPrecisionPoint(out.preciseX(), out.preciseY());
		RoadSegmentUtilities.getPointAt(segments, point, offset);
		out.setPreciseLocation(point.preciseX(), point.preciseY());
	}

	public static void computePointAt(List<? extends RoadSegment> segments, PrecisionPoint out, double offset) {
		getPointAt(segments, out, offset);
	}

	/**
	 * Puts into {@code out} the point at the offset, in the element's own coordinates.
	 */
	public static void computeOffsetPoint(ISegmentModel model, PrecisionPoint out, double offset) {
		getPointAt(model.getSegments(), out, offset);
	}

	/**
	 * Puts into {@code out} the point at the offset, in the coordinates of the element's
	 * container.
	 */
	public static void fillPointByOffset(ISegmentModel model, PrecisionPoint out, double offset) {
		getPointAt(model.getSegments(), out, offset);
		OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) model;
		out.setPreciseLocation(out.preciseX() + element.getX(), out.preciseY() + element.getY());
	}

	public static void placeAtOffset(ISegmentModel model, PrecisionPoint out, double offset) {
		fillPointByOffset(model, out, offset);
	}

	public static void pointAtDistance(ISegmentModel model, PrecisionPoint out, double offset) {
		fillPointByOffset(model, out, offset);
	}

	/**
	 * @return the unit direction of the segments at the offset
	 */
	public static Vector getTangentAt(List<? extends RoadSegment> segments, double offset) {
		GVector direction = RoadSegmentUtilities.getDirectionAt(segments, offset);
		return new Vector(direction.x, direction.y);
	}

	/**
	 * @return the unit normal of the element at the offset (its direction turned by 90 degrees)
	 */
	public static Vector getNormalAtOffset(ISegmentModel model, double offset) {
		return getTangentAt(model.getSegments(), offset).getOrthogonalComplement();
	}

	public static Vector getOffsetVector(ISegmentModel model, double offset) {
		return getNormalAtOffset(model, offset);
	}

	// Offsets of points /////////////////////////////////////////////////

	public static double getOffsetOfPoint(ISegmentModel model, PrecisionPoint point) {
		return RoadSegmentUtilities.getOffsetOfPoint(model, new GPrecisionPoint(point.preciseX(), point.preciseY()));
	}

	public static double getOffsetOnSegment(ISegmentModel model, PrecisionPoint point) {
		return getOffsetOfPoint(model, point);
	}

	/**
	 * @return the distance of the point from the element's centre line, positive on the side of
	 *         the normal
	 */
	public static double computeSideOffset(ISegmentModel model, PrecisionPoint point) {
		return RoadSegmentUtilities.getModelSignedDistance(model, new GPrecisionPoint(point.preciseX(), point.preciseY()));
	}

	public static RoadSegment findSegment(ISegmentModel model, Point point) {
		return RoadSegmentUtilities.findSegment(model, new GPrecisionPoint(point.preciseX(), point.preciseY()));
	}

	/**
	 * @return whether (x, y) lies within the tolerance of the line from a to b
	 */
	public static boolean isNearSegment(PrecisionPoint a, PrecisionPoint b, double x, double y, double tolerance) {
		return PointDistanceUtilities.distanceToSegment(new GPrecisionPoint(a.preciseX(), a.preciseY()), new GPrecisionPoint(b.preciseX(), b.preciseY()), new GPrecisionPoint(x, y)) <= tolerance;
	}

	// Vertices //////////////////////////////////////////////////////////

	/**
	 * @return the number (0, 1 ...) of the element's vertex nearest to the point, -1 if it has
	 *         none
	 */
	public static int findClosestPointIndex(IPolylineModel<?> model, PrecisionPoint point) {
		OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) model;
		OMPointList<?> points = model.getPointList();
		double x = point.preciseX() - element.getX(), y = point.preciseY() - element.getY();
		int best = -1;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (int i = 0; i < points.size(); i += 3) {
			OMPoint vertex = points.get(i);
			double distance = Math.hypot(vertex.preciseX() - x, vertex.preciseY() - y);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i / 3;
			}
		}
		return best;
	}

	/**
	 * @return the number of the element's vertex at the point, -1 if none is there
	 */
	public static int getPointIndex(IPolylineModel<?> model, PrecisionPoint point) {
		int index = findClosestPointIndex(model, point);
		if (index < 0) {
			return -1;
		}
		OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) model;
		OMPoint vertex = model.getPointList().get(3 * index);
		return Math.hypot(vertex.preciseX() + element.getX() - point.preciseX(), vertex.preciseY() + element.getY() - point.preciseY()) <= TOLERANCE
				? index : -1;
	}

	/**
	 * Inserts a vertex at the point (in the coordinates of the element's container) into the
	 * segment of the element's point list it lies on; the new vertex's control points lie on the
	 * new chords, a third of the way to its neighbours.
	 *
	 * @return the number of the new vertex, or -1 when the point lies on no segment
	 */
	public static int insertSegmentPoint(Point point, OMAbstractGraphicalElement element, PointList points) {
		double x = point.preciseX() - element.getX(), y = point.preciseY() - element.getY();
		Point a = new Point(), b = new Point();
		for (int i = 0; i + 3 < points.size(); i += 3) {
			points.getPoint(a, i);
			points.getPoint(b, i + 3);
			if (PointDistanceUtilities.distanceToSegment(new GPrecisionPoint(a.preciseX(), a.preciseY()), new GPrecisionPoint(b.preciseX(), b.preciseY()), new GPrecisionPoint(x, y)) <= TOLERANCE + 1) {
				Point vertex = new PrecisionPoint(x, y);
				points.insertPoint(vertex, i + 3);
				points.insertPoint(vertex, i + 4);
				points.insertPoint(vertex, i + 5);
				initControlPoints(i / 3 + 1, points);
				return i / 3 + 1;
			}
		}
		return -1;
	}

	/**
	 * Moves the vertex at the index to the point and its control points with it.
	 */
	public static void moveNode(int index, Point point, PointList points) {
		Point vertex = points.getPoint(index);
		double dx = point.preciseX() - vertex.preciseX(), dy = point.preciseY() - vertex.preciseY();
		for (int i = index; i < Math.min(index + 3, points.size()); i++) {
			Point p = points.getPoint(i);
			points.setPoint(new PrecisionPoint(p.preciseX() + dx, p.preciseY() + dy), i);
		}
	}

	public static void setPoint(int index, Point point, PointList points) {
		moveNode(index, point, points);
	}

	/**
	 * Fits the segment that starts at the vertex at the index to its ends after one of them
	 * moved: each control keeps its direction from its vertex and lies a third of the chord away;
	 * a control on its vertex stays there.
	 */
	public static void updateSegment(int index, PointList points) {
		if (index < 0 || index + 4 >= points.size()) {
			return;
		}
		Point start = points.getPoint(index), end = points.getPoint(index + 3);
		double third = Math.hypot(end.preciseX() - start.preciseX(), end.preciseY() - start.preciseY()) / 3;
		setAlong(points, index + 2, start, third);
		setAlong(points, index + 4, end, third);
	}

	/**
	 * Puts the control points of the vertex at the index on the chords to its neighbours, a third
	 * of the way; an end's missing side stays on the vertex.
	 */
	public static void adjustPoint(int index, PointList points) {
		if (index < 0 || index + 2 >= points.size()) {
			return;
		}
		Point vertex = points.getPoint(index);
		points.setPoint(index >= 3 ? third(vertex, points.getPoint(index - 3)) : vertex.getCopy(), index + 1);
		points.setPoint(index + 3 < points.size() ? third(vertex, points.getPoint(index + 3)) : vertex.getCopy(), index + 2);
	}

	/**
	 * Aligns the control points of a vertex given by its number (0, 1 ...).
	 */
	public static void initControlPoints(int vertex, PointList points) {
		adjustPoint(3 * vertex, points);
	}

	/**
	 * @return whether the control points of the vertex at the index mirror each other about it
	 */
	public static boolean isSymmetric(int index, PointList points) {
		if (index < 0 || index + 2 >= points.size()) {
			return false;
		}
		Point vertex = points.getPoint(index), in = points.getPoint(index + 1), out = points.getPoint(index + 2);
		return Math.abs(in.preciseX() + out.preciseX() - 2 * vertex.preciseX()) <= TOLERANCE
				&& Math.abs(in.preciseY() + out.preciseY() - 2 * vertex.preciseY()) <= TOLERANCE;
	}

	/**
	 * Puts the outgoing control point of the vertex at the index opposite its incoming one.
	 */
	public static void makeSymmetric(int index, PointList points) {
		if (index < 0 || index + 2 >= points.size()) {
			return;
		}
		Point vertex = points.getPoint(index), in = points.getPoint(index + 1);
		points.setPoint(new PrecisionPoint(2 * vertex.preciseX() - in.preciseX(), 2 * vertex.preciseY() - in.preciseY()), index + 2);
	}

	// Helpers ///////////////////////////////////////////////////////////

	private static Point third(Point from, Point toward) {
		return new PrecisionPoint(from.preciseX() + (toward.preciseX() - from.preciseX()) / 3,
				from.preciseY() + (toward.preciseY() - from.preciseY()) / 3);
	}

	private static void setAlong(PointList points, int controlIndex, Point vertex, double length) {
		Point control = points.getPoint(controlIndex);
		double dx = control.preciseX() - vertex.preciseX(), dy = control.preciseY() - vertex.preciseY();
		double current = Math.hypot(dx, dy);
		if (current > 1e-9) {
			points.setPoint(new PrecisionPoint(vertex.preciseX() + dx / current * length, vertex.preciseY() + dy / current * length),
					controlIndex);
		}
	}
}
