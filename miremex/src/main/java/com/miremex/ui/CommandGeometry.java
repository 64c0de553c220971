package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

/**
 * Plane geometry of the model's commands: angles, distances and moves of points and point lists
 * between an element's own coordinates and its container's.
 */
public final class CommandGeometry {

	/** Angles within this many degrees of 0 or 180 count as a straight line. */
	private static final double ANGLE_TOLERANCE = 0.5;

	private CommandGeometry() {
	}

	/** The angle in degrees brought into 0 (inclusive) to 360. */
	public static double normalizeAngle(double angle) {
		double a = angle % 360;
		return a < 0 ? a + 360 : a;
	}

	/** Whether the value lies past the limit. */
	public static boolean isPast(double value, double limit) {
		return value > limit;
	}

	/** The value brought into min to max. */
	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/** The location of the element. */
	public static GPrecisionPoint location(IXY element) {
		return new GPrecisionPoint(element.getX(), element.getY());
	}

	/**
	 * The angle in degrees, 0 to 180, at the vertex between the directions to p and to q; 0 when
	 * one of them lies on the vertex.
	 */
	public static double angleAt(OMPoint vertex, OMPoint p, OMPoint q) {
		GVector a = new GVector(vertex, p), b = new GVector(vertex, q);
		if (a.getLength() == 0 || b.getLength() == 0) {
			return 0;
		}
		return a.getAngle(b);
	}

	/** Whether an angle of {@link #angleAt(OMPoint, OMPoint, OMPoint)} lies on a straight line. */
	public static boolean isStraight(double angle) {
		return angle < ANGLE_TOLERANCE || Math.abs(angle - 180) < ANGLE_TOLERANCE;
	}

	/** Whether the point lies on the line through a and b. */
	public static boolean isOnLine(OMPoint a, OMPoint point, OMPoint b) {
		return PointDistanceUtilities.isOnLine(b, a, point);
	}

	/** Translates every point of the list by p; the list is returned. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static OMPointList translate(OMPointList points, OMPoint p) {
		for (int i = 0; i < points.size(); i++) {
			OMPoint point = points.get(i);
			if (point instanceof OMPoint2D) {
				((OMPoint2D) point).setX(point.preciseX() + p.preciseX());
				((OMPoint2D) point).setY(point.preciseY() + p.preciseY());
			} else {
				point.setX((int) Math.round(point.preciseX() + p.preciseX()));
				point.setY((int) Math.round(point.preciseY() + p.preciseY()));
			}
			points.setPoint(point, i);
		}
		return points;
	}

	/** The distance between the two points. */
	public static double distance(OMPoint a, OMPoint b) {
		return Math.hypot(b.preciseX() - a.preciseX(), b.preciseY() - a.preciseY());
	}

	/** The move from a to b, as a point. */
	public static GPrecisionPoint move(OMPoint a, OMPoint b) {
		return new GPrecisionPoint(b.preciseX() - a.preciseX(), b.preciseY() - a.preciseY());
	}

	/** Whether the two points lie closer than the tolerance. */
	public static boolean isNear(OMPoint a, OMPoint b, double tolerance) {
		return distance(a, b) < tolerance;
	}

	/** Makes a point relative to the element a point of the element's container. */
	public static GPrecisionPoint toContainer(GPrecisionPoint p, IXY element) {
		return PointDistanceUtilities.translateByPosition(p, element, 1);
	}

	/** Adds the element's location times the factor to p (-1 makes a point relative to it). */
	public static GPrecisionPoint translateByPosition(GPrecisionPoint p, IXY element, double factor) {
		return PointDistanceUtilities.translateByPosition(p, element, factor);
	}

	/** The move from the first point of the list to its last one. */
	public static GVector firstToLast(OMPointList<?> points) {
		if (points.size() == 0) {
			return new GVector(0, 0);
		}
		return new GVector(points.get(0), points.get(points.size() - 1));
	}

	/** Whether the move is none: the polyline ends where it starts. */
	public static boolean isZero(GVector move) {
		return PointDistanceUtilities.isZero(move.getLength());
	}

	/**
	 * Puts into result the ends of the dependency link between two variables: the source is the
	 * variable used, the target the variable whose expression uses it.
	 */
	public static void dependencyLinkEnds(OMVariable used, OMVariable user, AbstractGraphicalElement[] result) {
		result[0] = (AbstractGraphicalElement) used;
		result[1] = (AbstractGraphicalElement) user;
	}
}
