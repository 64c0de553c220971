package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;

/**
 * Distances, directions and moves of points in the object model's own geometry (GPrecisionPoint,
 * GVector, GPointList): the counterpart of {@link CoordinateRounder} for code that edits model
 * point lists. Angles are in degrees and turn the x axis toward the y axis (y grows downward).
 */
public class PointDistanceUtilities {

	private static final double EPSILON = 1e-6;

	private PointDistanceUtilities() {
	}

	// comparisons

	public static boolean isZero(double value) {
		return Math.abs(value) < EPSILON;
	}

	public static boolean isEqual(double a, double b) {
		return isZero(a - b);
	}

	public static boolean isClose(double a, double b) {
		return isEqual(a, b);
	}

	/** Whether the points are at most the tolerance apart. */
	public static boolean isNear(OMPoint a, OMPoint b, double tolerance) {
		return distance(a, b) <= tolerance;
	}

	// vectors

	/** The vector of length 1 in the same direction; the zero vector stays zero. */
	public static GVector normalize(GVector v) {
		double length = v.getLength();
		return isZero(length) ? new GVector(0, 0) : new GVector(v.x / length, v.y / length);
	}

	/** The unit vector pointing from a to b. */
	public static GVector getDirection(OMPoint a, OMPoint b) {
		return normalize(new GVector(b.preciseX() - a.preciseX(), b.preciseY() - a.preciseY()));
	}

	/** Scales the vector in place. */
	public static GVector scaleVector(GVector v, double factor) {
		v.x *= factor;
		v.y *= factor;
		return v;
	}

	/** The cosine of the angle at the vertex between the rays to a and to b; 1 when a ray is empty. */
	public static double getCosine(OMPoint a, OMPoint b, OMPoint vertex) {
		GVector va = new GVector(vertex, a);
		GVector vb = new GVector(vertex, b);
		double lengths = va.getLength() * vb.getLength();
		return isZero(lengths) ? 1 : va.getDotProduct(vb) / lengths;
	}

	// distances

	private static double distance(OMPoint a, OMPoint b) {
		return Math.hypot(a.preciseX() - b.preciseX(), a.preciseY() - b.preciseY());
	}

	/** The distance from p to the segment a-b. */
	public static double distanceToSegment(OMPoint a, OMPoint b, OMPoint p) {
		double dx = b.preciseX() - a.preciseX();
		double dy = b.preciseY() - a.preciseY();
		double lengthSquared = dx * dx + dy * dy;
		double t = 0;
		if (!isZero(lengthSquared)) {
			t = ((p.preciseX() - a.preciseX()) * dx + (p.preciseY() - a.preciseY()) * dy) / lengthSquared;
			t = Math.max(0, Math.min(1, t));
		}
		return Math.hypot(a.preciseX() + t * dx - p.preciseX(), a.preciseY() + t * dy - p.preciseY());
	}

	/**
	 * The distance of p from the line through linePoint, measured along the direction from
	 * linePoint to normalPoint: positive on normalPoint's side, negative on the other.
	 */
	public static double getSignedDistance(OMPoint p, OMPoint linePoint, OMPoint normalPoint) {
		GVector unit = getDirection(linePoint, normalPoint);
		return (p.preciseX() - linePoint.preciseX()) * unit.x + (p.preciseY() - linePoint.preciseY()) * unit.y;
	}

	/** Whether p lies on the line through a and b, within the tolerance relative to their spread. */
	public static boolean isOnLine(OMPoint a, OMPoint b, OMPoint p) {
		double cross = (b.preciseX() - a.preciseX()) * (p.preciseY() - a.preciseY())
				- (b.preciseY() - a.preciseY()) * (p.preciseX() - a.preciseX());
		return Math.abs(cross) < EPSILON * Math.max(1, distance(a, b) * distance(a, p));
	}

	/** Whether the segments a1-a2 and b1-b2 cross or touch. */
	public static boolean intersect(OMPoint a1, OMPoint a2, OMPoint b1, OMPoint b2) {
		double d1 = side(b1, b2, a1);
		double d2 = side(b1, b2, a2);
		double d3 = side(a1, a2, b1);
		double d4 = side(a1, a2, b2);
		if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
			return true;
		}
		return (d1 == 0 && within(b1, b2, a1)) || (d2 == 0 && within(b1, b2, a2))
				|| (d3 == 0 && within(a1, a2, b1)) || (d4 == 0 && within(a1, a2, b2));
	}

	private static double side(OMPoint a, OMPoint b, OMPoint p) {
		return (b.preciseX() - a.preciseX()) * (p.preciseY() - a.preciseY())
				- (b.preciseY() - a.preciseY()) * (p.preciseX() - a.preciseX());
	}

	private static boolean within(OMPoint a, OMPoint b, OMPoint p) {
		return Math.min(a.preciseX(), b.preciseX()) <= p.preciseX() && p.preciseX() <= Math.max(a.preciseX(), b.preciseX())
				&& Math.min(a.preciseY(), b.preciseY()) <= p.preciseY() && p.preciseY() <= Math.max(a.preciseY(), b.preciseY());
	}

	// moving points

	/** Moves p by the vector times the distance and returns it. */
	public static GPrecisionPoint moveAlong(GPrecisionPoint p, GVector v, double distance) {
		return p.translate(v.x * distance, v.y * distance);
	}

	public static GPrecisionPoint translateAlong(GPrecisionPoint p, GVector v, double distance) {
		return moveAlong(p, v, distance);
	}

	/** Moves p by the distance along the direction of v (of any length). */
	public static GPrecisionPoint findPointAlongNormal(GPrecisionPoint p, GVector v, double distance) {
		return moveAlong(p, normalize(v), distance);
	}

	/** Adds q times the sign to p. */
	public static GPrecisionPoint translateByPoint(GPrecisionPoint p, OMPoint q, double sign) {
		return p.translate(sign * q.preciseX(), sign * q.preciseY());
	}

	/** Adds the element's location times the factor to p (-1 makes an absolute point relative). */
	public static GPrecisionPoint translateByPosition(GPrecisionPoint p, IXY element, double factor) {
		return p.translate(factor * element.getX(), factor * element.getY());
	}

	public static GPrecisionPoint translateByElement(GPrecisionPoint p, IXY element, double factor) {
		return translateByPosition(p, element, factor);
	}

	public static GPrecisionPoint offsetPoint(GPrecisionPoint p, IXY element, double factor) {
		return translateByPosition(p, element, factor);
	}

	/** Makes a point relative to the element absolute. */
	public static GPrecisionPoint translateToAbsolute(GPrecisionPoint p, IXY element) {
		return translateByPosition(p, element, 1);
	}

	/** Translates every point of the list by p, keeping fractions in a precision list. */
	public static GPointList<?> translate(GPointList<?> points, OMPoint p) {
		if (points instanceof GPrecisionPointList) {
			((GPrecisionPointList<?>) points).translate(p.preciseX(), p.preciseY());
		} else {
			points.translate(p);
		}
		return points;
	}

	/** Rotates p about the origin by the angle in degrees. */
	public static GPrecisionPoint rotate(GPrecisionPoint p, float degrees) {
		if (degrees != 0) {
			double rad = Math.toRadians(degrees);
			double sin = Math.sin(rad);
			double cos = Math.cos(rad);
			double x = p.getX();
			double y = p.getY();
			p.setPreciseLocation(x * cos - y * sin, x * sin + y * cos);
		}
		return p;
	}

	public static GPrecisionPoint rotatePoint(GPrecisionPoint p, float degrees) {
		return rotate(p, degrees);
	}

	// lists

	/**
	 * Sets out to the point at the given distance along the list from its first point; a
	 * distance past either end gives that end.
	 */
	public static GPrecisionPoint getPointAtDistance(GPointList<?> points, GPrecisionPoint out, double distance) {
		int n = points.size();
		if (n == 0) {
			return out;
		}
		GPrecisionPoint a = points.get(new GPrecisionPoint(), 0);
		out.setPreciseLocation(a.getX(), a.getY());
		if (distance <= 0) {
			return out;
		}
		GPrecisionPoint b = new GPrecisionPoint();
		double passed = 0;
		for (int i = 1; i < n; i++) {
			points.get(b, i);
			double length = a.getDistance(b);
			if (length > 0 && passed + length >= distance) {
				double t = (distance - passed) / length;
				return out.setPreciseLocation(a.getX() + t * (b.getX() - a.getX()), a.getY() + t * (b.getY() - a.getY()));
			}
			passed += length;
			a.setPreciseLocation(b.getX(), b.getY());
		}
		return out.setPreciseLocation(a.getX(), a.getY());
	}

	/**
	 * Removes, in place, every inner point that lies on the line through its neighbours; the ends
	 * stay.
	 */
	public static GPointList<?> removeCollinearPoints(GPointList<?> points) {
		GPrecisionPoint prev = new GPrecisionPoint();
		GPrecisionPoint cur = new GPrecisionPoint();
		GPrecisionPoint next = new GPrecisionPoint();
		int i = 1;
		while (i < points.size() - 1) {
			points.get(prev, i - 1);
			points.get(cur, i);
			points.get(next, i + 1);
			if (isOnLine(prev, next, cur)) {
				points.removePoint(i);
			} else {
				i++;
			}
		}
		return points;
	}

	// elements

	/** The element's location, (0, 0) for an element without one. */
	public static GPrecisionPoint getCenter(OMAbstractModelElement element) {
		return element instanceof IXY ? new GPrecisionPoint(((IXY) element).getX(), ((IXY) element).getY()) : new GPrecisionPoint();
	}

	/**
	 * The corners of a rectangular element relative to its location, turned by its rotation when
	 * it has one.
	 */
	public static GPointList<OMPoint2D> getCornerPoints(IResizable element) {
		double w = element.getWidth();
		double h = element.getHeight();
		GPointList<OMPoint2D> corners = new GPrecisionPointList<>(new double[] { 0, 0, w, 0, w, h, 0, h });
		if (element instanceof IRotatable) {
			float rotation = ((IRotatable) element).getRotation();
			GPrecisionPoint p = new GPrecisionPoint();
			for (int i = 0; i < corners.size(); i++) {
				corners.setPoint(rotate(corners.get(p, i), rotation), i);
			}
		}
		return corners;
	}

	public static GPointList<OMPoint2D> getOutline(IResizable element) {
		return getCornerPoints(element);
	}

	/**
	 * The absolute point a path must pass through to connect to the storage: the centre of the
	 * aisle the end uses (the target uses the first aisle, the source the second aisle of a
	 * two-aisle storage), or null when the storage has no aisle for that end.
	 */
	public static double[] getConnectionPoint(OMStorage storage, boolean toTarget) {
		double aisle = Math.abs(storage.getAisleHeight());
		double y;
		double height;
		switch (storage.getType()) {
		case oneAisle:
			if (!toTarget) return null;
			y = storage.isAisleBelow() ? storage.getHeight() : -aisle;
			height = aisle;
			break;
		case twoAisles:
			y = toTarget ? -aisle : storage.getHeight();
			height = toTarget ? aisle : Math.abs(storage.getRightAisleHeight());
			break;
		case twoStorages:
			if (!toTarget) return null;
			y = storage.getHeight();
			height = aisle;
			break;
		default:
			return null;
		}
		GPrecisionPoint c = rotate(new GPrecisionPoint(storage.getWidth() / 2, y + height / 2), storage.getRotation());
		return new double[] { storage.getX() + c.getX(), storage.getY() + c.getY() };
	}
}
