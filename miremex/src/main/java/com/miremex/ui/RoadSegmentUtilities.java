package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import java.util.List;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Geometry of the markup drawn along segments (paths, conveyors, roads, tracks, walls ...).
 * <p>
 * Methods that take a list of segments work in the coordinates of the segments, i.e. of their
 * element. Methods that take an {@link ISegmentModel} take and give points in the coordinates of
 * the element's container (the element's position is added), except {@link #getModelDistance},
 * which takes a point in the element's coordinates. Offsets are distances along the segments from
 * their start; an offset beyond either end stays at that end. Normals are the directions turned by
 * 90 degrees ({@link GVector#getOrthogonalComplement()}); a signed distance is positive on the
 * normal's side.
 * <p>
 * The point lists of these elements hold three entries a vertex: the vertex at index 3k, then its
 * incoming control point (3k + 1) and its outgoing control point (3k + 2), in the element's
 * coordinates. Segment k runs from vertex 3k with the control 3k + 2 to vertex 3k + 3 with the
 * control 3k + 4. A control point on its vertex means no tangent of its own: the segment is
 * straight there. Methods that take an index into such a list take the index of a vertex, unless
 * they say otherwise.
 */
public class RoadSegmentUtilities {

	/** Distance under which two points are one. */
	private static final double EPSILON = 1e-6;

	/** Distance within which a point is on a vertex or a segment of a point list. */
	private static final double CONNECTION_TOLERANCE = 0.5;

	private RoadSegmentUtilities() {
	}

	// Lengths ///////////////////////////////////////////////////////////

	public static double getLength(List<? extends RoadSegment> segments) {
		double length = 0;
		for (RoadSegment segment : segments) {
			length += segment.getLength();
		}
		return length;
	}

	public static double getLength(ISegmentModel model) {
		return getLength(model.getSegments());
	}

	public static double getTotalLength(List<? extends RoadSegment> segments) {
		return getLength(segments);
	}

	public static double getTotalLength(ISegmentModel model) {
		return getLength(model.getSegments());
	}

	public static double getSegmentsLength(ISegmentModel model) {
		return getLength(model.getSegments());
	}

	public static double getSegmentLength(ISegmentModel model) {
		return getLength(model.getSegments());
	}

	// Points and directions at an offset ////////////////////////////////

	/**
	 * Puts into {@code out} the point at the offset along the segments; no segments leave it
	 * unchanged.
	 */
	public static void getPointAt(List<? extends RoadSegment> segments, GPrecisionPoint out, double offset) {
		int index = segmentAt(segments, offset);
		if (index < 0) {
			return;
		}
		RoadSegment segment = segments.get(index);
		double along = offset - lengthBefore(segments, index);
		double t = segment.getLength() < EPSILON ? 0 : Math.max(0, Math.min(1, along / segment.getLength()));
		GPrecisionPoint start = segment.getStartPoint(), end = segment.getEndPoint();
		out.setPreciseLocation(start.preciseX() + t * (end.preciseX() - start.preciseX()),
				start.preciseY() + t * (end.preciseY() - start.preciseY()));
	}

	public static void getPointAtOffset(List<? extends RoadSegment> segments, GPrecisionPoint out, double offset) {
		getPointAt(segments, out, offset);
	}

	public static void computePointAt(List<? extends RoadSegment> segments, GPrecisionPoint out, double offset) {
		getPointAt(segments, out, offset);
	}

	/**
	 * Puts into {@code out} the point at the offset along the element, in its container's
	 * coordinates.
	 */
	public static void computePointAt(ISegmentModel model, GPrecisionPoint out, double offset) {
		getPointAt(model.getSegments(), out, offset);
		OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) model;
		out.translate(element.getX(), element.getY());
	}

	public static void getModelPointAtOffset(ISegmentModel model, GPrecisionPoint out, double offset) {
		computePointAt(model, out, offset);
	}

	/**
	 * @return the unit direction of the segments at the offset, (1, 0) when there are none
	 */
	public static GVector getDirectionAt(List<? extends RoadSegment> segments, double offset) {
		int index = segmentAt(segments, offset);
		// A segment of no length takes the direction of the nearest one that has a length.
		for (int i = index; i >= 0 && i < segments.size(); i++) {
			GVector direction = new GVector(segments.get(i).getStartPoint(), segments.get(i).getEndPoint());
			if (direction.getLength() > EPSILON) {
				return direction.getNormalized();
			}
		}
		for (int i = index - 1; i >= 0; i--) {
			GVector direction = new GVector(segments.get(i).getStartPoint(), segments.get(i).getEndPoint());
			if (direction.getLength() > EPSILON) {
				return direction.getNormalized();
			}
		}
		return new GVector(1, 0);
	}

	public static GVector getDirectionAt(ISegmentModel model, double offset) {
		return getDirectionAt(model.getSegments(), offset);
	}

	public static GVector getVectorAtOffset(List<? extends RoadSegment> segments, double offset) {
		return getDirectionAt(segments, offset);
	}

	public static GVector getNormalAt(List<? extends RoadSegment> segments, double offset) {
		return getDirectionAt(segments, offset).getOrthogonalComplement();
	}

	public static GVector getNormalAtOffset(ISegmentModel model, double offset) {
		return getNormalAt(model.getSegments(), offset);
	}

	public static GVector getModelVectorAtOffset(ISegmentModel model, double offset) {
		return getNormalAt(model.getSegments(), offset);
	}

	// Offsets and distances of points ///////////////////////////////////

	/**
	 * @return the offset of the point of the segments nearest to the point, 0 when there are no
	 *         segments
	 */
	public static double getOffsetOfPoint(List<? extends RoadSegment> segments, OMPoint point) {
		return nearest(segments, point.preciseX(), point.preciseY(), null)[1];
	}

	public static double findDistanceAlongPath(List<? extends RoadSegment> segments, OMPoint point) {
		return getOffsetOfPoint(segments, point);
	}

	/**
	 * @param point in the coordinates of the element's container
	 */
	public static double getOffsetOfPoint(ISegmentModel model, OMPoint point) {
		OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) model;
		return nearest(model.getSegments(), point.preciseX() - element.getX(), point.preciseY() - element.getY(), null)[1];
	}

	public static double getModelOffsetOfPoint(ISegmentModel model, OMPoint point) {
		return getOffsetOfPoint(model, point);
	}

	public static double getOffsetOf(ISegmentModel model, OMPoint point) {
		return getOffsetOfPoint(model, point);
	}

	public static double getOffsetAlongSegment(ISegmentModel model, OMPoint point) {
		return getOffsetOfPoint(model, point);
	}

	/**
	 * @param point in the element's coordinates
	 * @return the distance from the point to the element's segments, infinite when it has none
	 */
	public static double getModelDistance(ISegmentModel model, PrecisionPoint point) {
		return nearest(model.getSegments(), point.preciseX(), point.preciseY(), null)[0];
	}

	/**
	 * @param point in the coordinates of the element's container
	 * @return the distance from the point to the element's segments, positive on the side of the
	 *         normal at the nearest point
	 */
	public static double getModelSignedDistance(ISegmentModel model, OMPoint point) {
		OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) model;
		double x = point.preciseX() - element.getX(), y = point.preciseY() - element.getY();
		GPrecisionPoint nearest = new GPrecisionPoint();
		double[] found = nearest(model.getSegments(), x, y, nearest);
		GVector normal = getNormalAt(model.getSegments(), found[1]);
		double side = (x - nearest.preciseX()) * normal.x + (y - nearest.preciseY()) * normal.y;
		return side < 0 ? -found[0] : found[0];
	}

	/**
	 * @param point in the coordinates of the element's container
	 * @return the segment nearest to the point, or {@code null} when there are none
	 */
	public static RoadSegment findSegment(ISegmentModel model, OMPoint point) {
		OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) model;
		List<RoadSegment> segments = model.getSegments();
		int index = (int) nearest(segments, point.preciseX() - element.getX(), point.preciseY() - element.getY(), null)[2];
		return index < 0 ? null : segments.get(index);
	}

	// Hit tests /////////////////////////////////////////////////////////

	/**
	 * @return whether (x, y), in the coordinates of the segments, lies within the distance of them
	 */
	public static boolean segmentsContainPoint(List<? extends RoadSegment> segments, double x, double y, double distance) {
		for (RoadSegment segment : segments) {
			if (segment.isNear(x, y, distance)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWithinSegments(List<? extends RoadSegment> segments, double x, double y, double distance) {
		return segmentsContainPoint(segments, x, y, distance);
	}

	/**
	 * @return whether (x, y), in the coordinates of the element's container, lies within the
	 *         distance of the element's segments
	 */
	public static boolean containsPoint(ISegmentModel model, double x, double y, double distance) {
		OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) model;
		return segmentsContainPoint(model.getSegments(), x - element.getX(), y - element.getY(), distance);
	}

	public static boolean isPointNearShape(ISegmentModel model, double x, double y, double distance) {
		return containsPoint(model, x, y, distance);
	}

	public static boolean isPointNearSegments(ISegmentModel model, double x, double y, double distance) {
		return containsPoint(model, x, y, distance);
	}

	public static boolean isPointNearSegment(ISegmentModel model, double x, double y, double distance) {
		return containsPoint(model, x, y, distance);
	}

	public static boolean pathContainsPoint(ISegmentModel model, double x, double y, double distance) {
		return containsPoint(model, x, y, distance);
	}

	public static boolean connectorContainsPoint(ISegmentModel model, double x, double y, double distance) {
		return containsPoint(model, x, y, distance);
	}

	/**
	 * @return whether (x, y) lies within the distance of the polyline through the points
	 */
	public static boolean polylineContainsPoint(List<? extends OMPoint> points, double x, double y, double distance) {
		for (int i = 1; i < points.size(); i++) {
			if (PointDistanceUtilities.distanceToSegment(points.get(i - 1), points.get(i), new GPrecisionPoint(x, y)) <= distance) {
				return true;
			}
		}
		return points.size() == 1 && Math.hypot(points.get(0).preciseX() - x, points.get(0).preciseY() - y) <= distance;
	}

	// Vertices of the point lists ///////////////////////////////////////

	/**
	 * @param point in the coordinates of the element's container
	 * @return the number of the vertex (0, 1 ...) at the point, or -2 when no vertex is there
	 */
	public static int indexOfPoint(ISegmentModel model, OMPoint point) {
		OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) model;
		GPointList<?> points = (GPointList<?>) ((IPolylineModel<?>) model).getPointList();
		double x = point.preciseX() - element.getX(), y = point.preciseY() - element.getY();
		for (int i = 0; i < points.size(); i += 3) {
			if (Math.hypot(points.getPreciseX(i) - x, points.getPreciseY(i) - y) < CONNECTION_TOLERANCE) {
				return i / 3;
			}
		}
		return -2;
	}

	/**
	 * @return the number of the vertex at the point, or -1 when the point is on no vertex
	 */
	public static int findConnectionIndex(ISegmentModel model, OMPoint point) {
		int index = indexOfPoint(model, point);
		return index < 0 ? -1 : index;
	}

	/**
	 * @param point  in the coordinates of the element's container
	 * @param points the element's point list
	 * @return the number of the segment the point lies on (that of its first vertex), or -2 when
	 *         it lies on none
	 */
	public static int indexOfSegment(OMPoint point, ISegmentModel model, GPointList<?> points) {
		OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) model;
		double x = point.preciseX() - element.getX(), y = point.preciseY() - element.getY();
		int best = -2;
		double bestDistance = CONNECTION_TOLERANCE;
		for (int i = 0; i + 3 < points.size(); i += 3) {
			double distance = PointDistanceUtilities.distanceToSegment(points.get(i), points.get(i + 3), new GPrecisionPoint(x, y));
			if (distance <= bestDistance) {
				bestDistance = distance;
				best = i / 3;
			}
		}
		return best;
	}

	/**
	 * Moves the vertex at the index to the point and its control points with it, so the tangents
	 * at the vertex stay.
	 *
	 * @param asDouble whether the coordinates are kept as they are (else they are rounded)
	 */
	public static void moveSegmentPoint(int index, OMPoint point, GPointList<?> points, boolean asDouble) {
		double x = asDouble ? point.preciseX() : Math.round(point.preciseX());
		double y = asDouble ? point.preciseY() : Math.round(point.preciseY());
		double dx = x - points.getPreciseX(index), dy = y - points.getPreciseY(index);
		for (int i = index; i < Math.min(index + 3, points.size()); i++) {
			setXY(points, i, points.getPreciseX(i) + dx, points.getPreciseY(i) + dy);
		}
	}

	public static void setSegmentPoint(int index, OMPoint point, GPointList<?> points) {
		moveSegmentPoint(index, point, points, true);
	}

	public static void setPointAt(int index, OMPoint point, GPointList<?> points) {
		moveSegmentPoint(index, point, points, true);
	}

	public static void setPoint(int index, OMPoint point, GPointList<?> points) {
		moveSegmentPoint(index, point, points, true);
	}

	public static void movePoint(int index, OMPoint point, GPointList<?> points) {
		moveSegmentPoint(index, point, points, true);
	}

	/**
	 * Puts the control points of the vertex at the index on the chords to its neighbours, a third
	 * of the way: the element runs straight into and out of the vertex. An end's missing side
	 * stays on the vertex.
	 */
	public static void alignControlPoints(int index, GPointList<?> points) {
		double x = points.getPreciseX(index), y = points.getPreciseY(index);
		if (index >= 3) {
			setThird(points, index + 1, x, y, points.getPreciseX(index - 3), points.getPreciseY(index - 3));
		} else if (index + 1 < points.size()) {
			setXY(points, index + 1, x, y);
		}
		if (index + 3 < points.size()) {
			setThird(points, index + 2, x, y, points.getPreciseX(index + 3), points.getPreciseY(index + 3));
		} else if (index + 2 < points.size()) {
			setXY(points, index + 2, x, y);
		}
	}

	public static void adjustControlPoints(int index, GPointList<?> points) {
		alignControlPoints(index, points);
	}

	/**
	 * Aligns the control points of a vertex given by its number (0, 1 ...).
	 */
	public static void alignSegment(int vertex, GPointList<?> points) {
		alignControlPoints(3 * vertex, points);
	}

	/**
	 * Makes the segment that starts at the vertex at the index straight: its controls go onto the
	 * chord, a third of the way from each end.
	 */
	public static void straightenSegment(int index, GPointList<?> points) {
		int end = (index + 3) % points.size();
		double x0 = points.getPreciseX(index), y0 = points.getPreciseY(index);
		double x1 = points.getPreciseX(end), y1 = points.getPreciseY(end);
		setThird(points, (index + 2) % points.size(), x0, y0, x1, y1);
		setThird(points, (index + 4) % points.size(), x1, y1, x0, y0);
	}

	public static void setStartPoint(int index, GPointList<?> points) {
		straightenSegment(index, points);
	}

	/**
	 * @return whether the segment that starts at the vertex at the index has two distinct ends, so
	 *         that it can take a shape
	 */
	public static boolean isSegmentable(int index, GPointList<?> points) {
		int end = (index + 3) % points.size();
		return Math.hypot(points.getPreciseX(end) - points.getPreciseX(index), points.getPreciseY(end) - points.getPreciseY(index)) > EPSILON;
	}

	/**
	 * @return whether a control point of the segment that starts at the vertex at the index lies
	 *         off its chord
	 */
	public static boolean isCurvedSegment(int index, GPointList<?> points) {
		if (index + 4 >= points.size()) {
			return false;
		}
		return PointDistanceUtilities.distanceToSegment(points.get(index), points.get(index + 3), new GPrecisionPoint(points.getPreciseX(index + 2), points.getPreciseY(index + 2))) > EPSILON
				|| PointDistanceUtilities.distanceToSegment(points.get(index), points.get(index + 3), new GPrecisionPoint(points.getPreciseX(index + 4), points.getPreciseY(index + 4))) > EPSILON;
	}

	/**
	 * @return whether the segment that starts at the vertex at the index leaves its start and
	 *         enters its end in the same direction (a control on its vertex gives the chord's)
	 */
	public static boolean hasSameDirections(int index, GPointList<?> points) {
		if (index + 4 >= points.size()) {
			return true;
		}
		GPrecisionPoint start = new GPrecisionPoint(points.getPreciseX(index), points.getPreciseY(index));
		GPrecisionPoint end = new GPrecisionPoint(points.getPreciseX(index + 3), points.getPreciseY(index + 3));
		GVector chord = new GVector(start, end);
		GVector out = new GVector(start, new GPrecisionPoint(points.getPreciseX(index + 2), points.getPreciseY(index + 2)));
		GVector in = new GVector(new GPrecisionPoint(points.getPreciseX(index + 4), points.getPreciseY(index + 4)), end);
		if (out.getLength() < EPSILON) out = chord;
		if (in.getLength() < EPSILON) in = chord;
		if (out.getLength() < EPSILON || in.getLength() < EPSILON) {
			return true;
		}
		return Math.abs(out.getNormalized().getCrossProduct(in.getNormalized())) < 1e-9 && out.getDotProduct(in) > 0;
	}

	// Helpers ///////////////////////////////////////////////////////////

	private static void setThird(GPointList<?> points, int index, double x, double y, double towardX, double towardY) {
		setXY(points, index, x + (towardX - x) / 3, y + (towardY - y) / 3);
	}

	/**
	 * Sets the x and y of a point of the list; a point of a 3D list keeps its z.
	 */
	private static void setXY(GPointList<?> points, int index, double x, double y) {
		OMPoint point = points.get(index);
		if (point instanceof OMPoint2D) {
			((OMPoint2D) point).setX(x);
			((OMPoint2D) point).setY(y);
			points.setPoint(point, index);
		} else {
			points.setPoint(new GPrecisionPoint(x, y), index);
		}
	}

	/**
	 * @return the index of the segment the offset falls in (the last one past the end), or -1
	 *         when there are no segments
	 */
	private static int segmentAt(List<? extends RoadSegment> segments, double offset) {
		double length = 0;
		for (int i = 0; i < segments.size(); i++) {
			length += segments.get(i).getLength();
			if (offset < length) {
				return i;
			}
		}
		return segments.size() - 1;
	}

	private static double lengthBefore(List<? extends RoadSegment> segments, int index) {
		double length = 0;
		for (int i = 0; i < index; i++) {
			length += segments.get(i).getLength();
		}
		return length;
	}

	/**
	 * Finds the point of the segments nearest to (x, y) and puts it into {@code out} when given.
	 *
	 * @return its distance, its offset and the index of its segment (-1 and infinite distance when
	 *         there are no segments)
	 */
	private static double[] nearest(List<? extends RoadSegment> segments, double x, double y, GPrecisionPoint out) {
		double[] best = { Double.POSITIVE_INFINITY, 0, -1 };
		GPrecisionPoint point = new GPrecisionPoint(x, y);
		GPrecisionPoint projected = new GPrecisionPoint();
		double offset = 0;
		for (int i = 0; i < segments.size(); i++) {
			RoadSegment segment = segments.get(i);
			double along = segment.projectPoint(projected, point);
			double distance = projected.getDistance(point);
			if (distance < best[0]) {
				best[0] = distance;
				best[1] = offset + along;
				best[2] = i;
				if (out != null) {
					out.setPreciseLocation(projected.preciseX(), projected.preciseY());
				}
			}
			offset += segment.getLength();
		}
		return best;
	}
}
