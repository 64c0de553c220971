package com.miremex.ui;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractRectangleMarkup;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.EclipsePrecisionPointList;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Coordinate arithmetic of the graphical editor: rounding of coordinates (to the grid or to a
 * number of decimals), tolerant comparisons, rotation of points, vectors and directions,
 * projections onto segments and polylines, and the locations and outlines of model elements.
 * <p>
 * Angles are in degrees unless a name says otherwise. Rotation follows the editor's screen
 * coordinates (y grows downward): a positive angle turns the x axis toward the y axis, as
 * {@code Utilities.rotatePoints} does. Oriented angles between vectors are measured the same way
 * and lie in [0, 360).
 */
public class CoordinateRounder {

	/** Absolute tolerance of the comparisons below. */
	private static final double EPSILON = 1e-6;

	/** Step of the editor's grid at zoom 1 (GridLayer's default spacing). */
	private static final int GRID_SPACING = 10;

	public static final PrecisionPoint ORIGIN = new PrecisionPoint(0, 0);

	/** The x axis, from which element angles are measured. */
	public static final Vector X_AXIS = new Vector(1, 0);
	public static final Vector REFERENCE_VECTOR = X_AXIS;
	public static final Vector REFERENCE_DIRECTION = X_AXIS;
	public static final Vector BASE_VECTOR = X_AXIS;

	/** The zero vector. */
	public static final Vector center = new Vector(0, 0);

	/** Dash pattern (pixels on, pixels off) of reach outlines. */
	public static final int[] DASH_PATTERN = { 4, 4 };

	private CoordinateRounder() {
	}

	// rounding

	/**
	 * Rounds a coordinate to the nearest grid line: 14 gives 10, 15 gives 20, -15 gives -10.
	 */
	public static int round(int value) {
		return (int) Math.round(value / (double) GRID_SPACING) * GRID_SPACING;
	}

	/**
	 * Rounds to the given number of decimals, half up: (2.345, 2) gives 2.35, (17.5, 0) gives 18.
	 * A negative precision rounds to tens, hundreds and so on.
	 */
	public static double round(double value, int precision) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return new java.math.BigDecimal(Double.toString(value)).setScale(precision, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Rounds the point in place to whole model units, as element coordinates are stored.
	 */
	public static PrecisionPoint round(PrecisionPoint point, OMAbstractModelElement element) {
		point.setPreciseLocation(Math.round(point.preciseX()), Math.round(point.preciseY()));
		return point;
	}

	/**
	 * Whether the two values are equal once rounded to whole units: 99.6 and 100 are.
	 */
	public static boolean isRoundedEqual(double a, double b) {
		return Math.round(a) == Math.round(b);
	}

	// comparisons

	public static boolean isZero(double value) {
		return Math.abs(value) < EPSILON;
	}

	public static boolean isNearZero(double value) {
		return isZero(value);
	}

	/** Whether a length is too short to give a direction. */
	public static boolean isDegenerate(double length) {
		return isZero(length);
	}

	public static boolean isEqual(double a, double b) {
		return isZero(a - b);
	}

	/** a &ge; b within the tolerance. */
	public static boolean isAtLeast(double a, double b) {
		return a > b - EPSILON;
	}

	/** a &gt; b by more than the tolerance. */
	public static boolean isGreater(double a, double b) {
		return a > b + EPSILON;
	}

	/** Whether an angle (taken modulo 90 by the caller) leaves the shape axis-aligned. */
	public static boolean isAxisAligned(double angle) {
		return isZero(angle);
	}

	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	// angles

	/** The angle in [0, 360): 370 gives 10, -90 gives 270. */
	public static double normalizeAngle(double degrees) {
		double a = degrees % 360;
		return a < 0 ? a + 360 : a;
	}

	public static double normalizeDegrees(double degrees) {
		return normalizeAngle(degrees);
	}

	public static double toDegrees(double radians) {
		return Math.toDegrees(radians);
	}

	/**
	 * The oriented angle in radians that turns from onto to, in (-pi, pi].
	 */
	public static double transformVector(Vector from, Vector to) {
		double a = Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x);
		if (a <= -Math.PI) a += 2 * Math.PI;
		if (a > Math.PI) a -= 2 * Math.PI;
		return a;
	}

	/**
	 * The oriented angle in degrees, in [0, 360), that turns from onto to: from the x axis, (0, 1)
	 * is at 90 and (0, -1) at 270.
	 */
	public static double getAngle(Vector from, Vector to) {
		return normalizeAngle(Math.toDegrees(Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x)));
	}

	public static double angleBetween(Vector from, Vector to) {
		return getAngle(from, to);
	}

	/**
	 * The unoriented angle in degrees, in [0, 180], between the two vectors; 0 when either is zero.
	 */
	public static double getAngleBetween(Vector a, Vector b) {
		double lengths = a.getLength() * b.getLength();
		if (isZero(lengths)) {
			return 0;
		}
		return Math.toDegrees(Math.acos(clamp(a.getDotProduct(b) / lengths, -1, 1)));
	}

	// rotation

	/**
	 * Rotates the point about the origin by the angle whose sine and cosine are given.
	 */
	public static PrecisionPoint rotate(PrecisionPoint p, double sin, double cos) {
		double x = p.preciseX();
		double y = p.preciseY();
		p.setPreciseLocation(x * cos - y * sin, x * sin + y * cos);
		return p;
	}

	/** Rotates the point about the origin by the angle in degrees. */
	public static PrecisionPoint rotate(PrecisionPoint p, float degrees) {
		if (degrees == 0) {
			return p;
		}
		double rad = Math.toRadians(degrees);
		return rotate(p, Math.sin(rad), Math.cos(rad));
	}

	public static PrecisionPoint rotatePoint(PrecisionPoint p, double sin, double cos) {
		return rotate(p, sin, cos);
	}

	public static PrecisionPoint rotatePoint(PrecisionPoint p, float degrees) {
		return rotate(p, degrees);
	}

	public static PrecisionPoint rotateDegrees(PrecisionPoint p, float degrees) {
		return rotate(p, degrees);
	}

	/**
	 * Rotates interleaved x, y coordinates by the angle in degrees about (cx, cy).
	 */
	public static void rotatePoints(double[] coords, float degrees, double cx, double cy) {
		if (degrees == 0) {
			return;
		}
		double rad = Math.toRadians(degrees);
		double sin = Math.sin(rad);
		double cos = Math.cos(rad);
		for (int i = 0; i + 1 < coords.length; i += 2) {
			double x = coords[i] - cx;
			double y = coords[i + 1] - cy;
			coords[i] = cx + x * cos - y * sin;
			coords[i + 1] = cy + x * sin + y * cos;
		}
	}

	public static void rotate(double[] coords, float degrees, double cx, double cy) {
		rotatePoints(coords, degrees, cx, cy);
	}

	/**
	 * Rotates interleaved coordinates about (cx, cy).
	 */
	public static void rotateCoords(double[] coords, float degrees, double cx, double cy) {
		rotatePoints(coords, degrees, cx, cy);
	}

	// vectors

	/** The vector of length 1 in the same direction; the zero vector stays zero. */
	public static Vector normalize(Vector v) {
		double length = v.getLength();
		return isZero(length) ? new Vector(0, 0) : new Vector(v.x / length, v.y / length);
	}

	public static Vector getUnit(Vector v) {
		return normalize(v);
	}

	/** The unit vector pointing from a to b. */
	public static Vector getDirection(Point a, Point b) {
		return normalize(new Vector(a, b));
	}

	/** The vector from a toward b with the given length. */
	public static Vector getScaledDirection(Point a, Point b, double length) {
		return getDirection(a, b).getMultiplied(length);
	}

	public static Vector getUnitVector(Point a, Point b, double length) {
		return getScaledDirection(a, b, length);
	}

	/**
	 * The normal of the segment a-b with the given length: the orthogonal complement of the
	 * direction.
	 */
	public static Vector getNormal(Point a, Point b, double length) {
		return getDirection(a, b).getOrthogonalComplement().getMultiplied(length);
	}

	/** Scales the vector in place. */
	public static Vector scale(Vector v, double factor) {
		v.x *= factor;
		v.y *= factor;
		return v;
	}

	/** Sets result to the vector times the factor. */
	public static PrecisionPoint scaleInto(PrecisionPoint result, Vector v, double factor) {
		result.setPreciseLocation(v.x * factor, v.y * factor);
		return result;
	}

	/** The length of the projection of v on the unit vector. */
	public static double getProjection(Vector v, Vector unit) {
		return v.getDotProduct(unit);
	}

	/** The cross product of a - origin and b - origin; positive when b is turned from a by less than 180. */
	public static double crossProduct(Point a, Point b, Point origin) {
		double ax = a.preciseX() - origin.preciseX();
		double ay = a.preciseY() - origin.preciseY();
		double bx = b.preciseX() - origin.preciseX();
		double by = b.preciseY() - origin.preciseY();
		return ax * by - ay * bx;
	}

	/** The dot product of a - origin and b - origin. */
	public static double dotProduct(Point a, Point b, Point origin) {
		double ax = a.preciseX() - origin.preciseX();
		double ay = a.preciseY() - origin.preciseY();
		double bx = b.preciseX() - origin.preciseX();
		double by = b.preciseY() - origin.preciseY();
		return ax * bx + ay * by;
	}

	/** Whether the three points lie on one line, within the tolerance relative to their spread. */
	public static boolean areCollinear(Point a, Point b, Point c) {
		double scale = Math.max(1, a.getDistance(c) * b.getDistance(c));
		return Math.abs(crossProduct(a, b, c)) < EPSILON * scale;
	}

	// moving points

	/** Moves the point by the vector times the distance and returns it. */
	public static PrecisionPoint movePoint(PrecisionPoint p, Vector v, double distance) {
		p.setPreciseLocation(p.preciseX() + v.x * distance, p.preciseY() + v.y * distance);
		return p;
	}

	public static PrecisionPoint offsetPoint(PrecisionPoint p, Vector v, double distance) {
		return movePoint(p, v, distance);
	}

	public static PrecisionPoint translate(PrecisionPoint p, Vector v, double distance) {
		return movePoint(p, v, distance);
	}

	/** Moves the point by the distance along both axes: (x + d, y + d). */
	public static PrecisionPoint shift(PrecisionPoint p, float distance) {
		p.setPreciseLocation(p.preciseX() + distance, p.preciseY() + distance);
		return p;
	}

	/** Adds the element's location to the point. */
	public static PrecisionPoint translate(PrecisionPoint p, IXY element) {
		return translate(p, element, 1);
	}

	/** Adds the element's location times the factor (-1 makes an absolute point relative). */
	public static PrecisionPoint translate(PrecisionPoint p, IXY element, double factor) {
		p.setPreciseLocation(p.preciseX() + factor * element.getX(), p.preciseY() + factor * element.getY());
		return p;
	}

	public static PrecisionPoint translateByElementLocation(PrecisionPoint p, IXY element, double factor) {
		return translate(p, element, factor);
	}

	public static PrecisionPoint translateToModel(PrecisionPoint p, IXY element, double factor) {
		return translate(p, element, factor);
	}

	/** Translates every point of the list, keeping fractions in a precision list. */
	public static PointList translatePoints(PointList points, Point delta) {
		if (points instanceof EclipsePrecisionPointList) {
			((EclipsePrecisionPointList) points).performTranslate(delta.preciseX(), delta.preciseY());
		} else {
			points.performTranslate(delta.x, delta.y);
		}
		return points;
	}

	public static PointList offsetPoints(PointList points, Point delta) {
		return translatePoints(points, delta);
	}

	public static PointList translate(PointList points, Point delta) {
		return translatePoints(points, delta);
	}

	public static PointList addPoints(PointList list, Point... points) {
		for (Point p : points) {
			list.addPoint(p);
		}
		return list;
	}

	public static PointList addPoints(PointList list, OMPoint... points) {
		for (OMPoint p : points) {
			list.addPoint(EclipseGeometry.fromPoint(p));
		}
		return list;
	}

	// projections

	/**
	 * Sets result to the point of segment s-e nearest to p; a degenerate segment gives s.
	 */
	public static PrecisionPoint projectOntoSegment(Point p, PrecisionPoint result, Point s, Point e) {
		double dx = e.preciseX() - s.preciseX();
		double dy = e.preciseY() - s.preciseY();
		double lengthSquared = dx * dx + dy * dy;
		double t = isZero(lengthSquared) ? 0
				: clamp(((p.preciseX() - s.preciseX()) * dx + (p.preciseY() - s.preciseY()) * dy) / lengthSquared, 0, 1);
		result.setPreciseLocation(s.preciseX() + t * dx, s.preciseY() + t * dy);
		return result;
	}

	public static PrecisionPoint projectOnSegment(Point p, PrecisionPoint result, Point s, Point e) {
		return projectOntoSegment(p, result, s, e);
	}

	public static PrecisionPoint projectPoint(Point p, PrecisionPoint result, Point s, Point e) {
		return projectOntoSegment(p, result, s, e);
	}

	/**
	 * Sets result to the point at the given distance along the polyline from its first point; a
	 * distance past either end gives that end.
	 */
	public static PrecisionPoint locateAlongPolyline(PointList points, PrecisionPoint result, double distance) {
		int n = points.size();
		if (n == 0) {
			return result;
		}
		PrecisionPoint a = new PrecisionPoint();
		PrecisionPoint b = new PrecisionPoint();
		points.getPoint(a, 0);
		result.setPreciseLocation(a.preciseX(), a.preciseY());
		if (distance <= 0) {
			return result;
		}
		double passed = 0;
		for (int i = 1; i < n; i++) {
			points.getPoint(b, i);
			double length = a.getDistance(b);
			if (passed + length >= distance && length > 0) {
				double t = (distance - passed) / length;
				result.setPreciseLocation(a.preciseX() + t * (b.preciseX() - a.preciseX()), a.preciseY() + t * (b.preciseY() - a.preciseY()));
				return result;
			}
			passed += length;
			a.setPreciseLocation(b.preciseX(), b.preciseY());
		}
		result.setPreciseLocation(a.preciseX(), a.preciseY());
		return result;
	}

	public static PrecisionPoint computeIconPosition(PointList points, PrecisionPoint result, double distance) {
		return locateAlongPolyline(points, result, distance);
	}

	/**
	 * The distance along the polyline, from its first point, of the polyline point nearest to p.
	 */
	public static double getOffsetOnPolyline(PointList points, Point p) {
		PrecisionPoint a = new PrecisionPoint();
		PrecisionPoint b = new PrecisionPoint();
		PrecisionPoint projection = new PrecisionPoint();
		double best = Double.MAX_VALUE;
		double bestOffset = 0;
		double passed = 0;
		for (int i = 0; i + 1 < points.size(); i++) {
			points.getPoint(a, i);
			points.getPoint(b, i + 1);
			projectOntoSegment(p, projection, a, b);
			double d = projection.getDistance(p);
			if (d < best) {
				best = d;
				bestOffset = passed + a.getDistance(projection);
			}
			passed += a.getDistance(b);
		}
		return bestOffset;
	}

	// element locations

	/** The element's location, (0, 0) for an element without one. */
	public static PrecisionPoint getLocation(OMAbstractModelElement element) {
		return getLocation(element, new PrecisionPoint());
	}

	/** Sets out to the element's location, (0, 0) for an element without one, and returns it. */
	public static PrecisionPoint getLocation(Object element, PrecisionPoint out) {
		if (element instanceof IXY) {
			out.setPreciseLocation(((IXY) element).getX(), ((IXY) element).getY());
		} else {
			out.setPreciseLocation(0, 0);
		}
		return out;
	}

	public static PrecisionPoint locationOf(IXY element) {
		return getLocation(element, new PrecisionPoint());
	}

	public static PrecisionPoint getCenter(IXY element) {
		return locationOf(element);
	}

	public static PrecisionPoint getElementLocation(IXY element, PrecisionPoint out) {
		return getLocation(element, out);
	}

	public static PrecisionPoint roundLocation(IXY element, PrecisionPoint out) {
		return getLocation(element, out);
	}

	public static PrecisionPoint roundModelPoint(Object element, PrecisionPoint out) {
		return getLocation(element, out);
	}

	public static PrecisionPoint roundCoordinates(IXY element, PrecisionPoint out) {
		return getLocation(element, out);
	}

	public static PrecisionPoint updateLocation(IXY element, PrecisionPoint out) {
		return getLocation(element, out);
	}

	public static PrecisionPoint adjustPoint(IXY element, PrecisionPoint out) {
		return getLocation(element, out);
	}

	/** Moves the point onto the element's location. */
	public static PrecisionPoint snapToElement(IXY element, PrecisionPoint point) {
		return getLocation(element, point);
	}

	/**
	 * Moves the point onto the circle of the given radius about the node, on the ray from the
	 * node through the point; a point on the node's centre stays there.
	 */
	public static PrecisionPoint snapToPointNode(PrecisionPoint point, IXY node, double radius) {
		PrecisionPoint c = locationOf(node);
		Vector direction = getDirection(c, point);
		point.setPreciseLocation(c.preciseX() + radius * direction.x, c.preciseY() + radius * direction.y);
		return point;
	}

	// rectangles

	/**
	 * The corners (0, 0), (w, 0), (w, h), (0, h) as interleaved coordinates.
	 */
	public static double[] rectangleCorners(double w, double h) {
		return new double[] { 0, 0, w, 0, w, h, 0, h };
	}

	public static double[] rectanglePoints(double w, double h) {
		return rectangleCorners(w, h);
	}

	public static double[] createRectanglePoints(double w, double h) {
		return rectangleCorners(w, h);
	}

	public static double[] getRectanglePoints(double w, double h) {
		return rectangleCorners(w, h);
	}

	public static double[] roundCoordinates(double w, double h) {
		return rectangleCorners(w, h);
	}

	/** The corners of a w by h rectangle turned by the angle about (0, 0). */
	public static PointList getRectanglePoints(double w, double h, float degrees) {
		double[] coords = rectangleCorners(w, h);
		rotatePoints(coords, degrees, 0, 0);
		return new EclipsePrecisionPointList(coords);
	}

	/**
	 * The corners of the rectangle markup relative to its location, turned by its rotation.
	 */
	public static PointList getRectanglePointList(OMAbstractRectangleMarkup markup) {
		return getRectanglePoints(markup.getWidth(), markup.getHeight(), markup.getRotation());
	}

	public static PointList getBorderPoints(OMAbstractRectangleMarkup markup) {
		return getRectanglePointList(markup);
	}

	public static PointList getOutline(OMAbstractRectangleMarkup markup) {
		return getRectanglePointList(markup);
	}

	public static PointList roundedPoints(OMAbstractRectangleMarkup markup) {
		return getRectanglePointList(markup);
	}
}
