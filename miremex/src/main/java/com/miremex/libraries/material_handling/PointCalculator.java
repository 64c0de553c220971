/*
 * Provides 2D vector arithmetic on Point and JTS Coordinate, angle helpers, and intersection tests
 * between oriented boxes and circles. Most vector methods take an optional dest point. When dest
 * is null they allocate a new Point; otherwise they overwrite dest and return it. Temporary points
 * come from a shared pool via borrowPoint and must go back through releasePoints. A single
 * instance serves as the IShapeIntersector.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;
import com.miremex.libraries.modules.core.IIntersectableShape;
import com.miremex.libraries.modules.core.IIntersectableShapeCircle;
import com.miremex.libraries.modules.core.IIntersectableShapeObb;
import com.miremex.libraries.modules.core.IShapeIntersector;
import com.miremex.libraries.modules.core.PoolManager;

import java.io.Serializable;

import org.locationtech.jts.geom.Coordinate;

public class PointCalculator implements IShapeIntersector, Serializable {

	private static final long serialVersionUID = 1L;

	static double TWO_PI = 2 * Math.PI;
	
	private static class InstanceHolder {
	    /**
	     * Holder class: the instance is created only when getInstance first loads it, and class
	     * initialization ensures it is created once.
	     */
	    private static final PointCalculator INSTANCE = new PointCalculator();
	}
	
	static PoolManager poolManager = PoolHolder.poolManager;
	
	private PointCalculator() {
		
	}
	
	/**
	 * Singleton instance of the calculator.
	 */
	static PointCalculator getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	@Deprecated
	static Point borrowPoint() {
		// A borrowed point is owned by the caller until it is passed to releasePoints; the methods
		// below release every point they borrow before returning.
		return poolManager.getObject(Point.class);
	}
	
	@Deprecated
	static void releasePoints(Point ... points) {
		for (Point point : points) {
			poolManager.freeObject(Point.class, point);
		}
	}
	
	static double squaredNorm(final Point point) {
		return square(point.x) + square(point.y);
	}

	static double squaredLength(final double x, final double y) {
		return square(x) + square(y);
	}

    static double squaredDistance(final Point p1, final Point p2) {
		return square(p1.x - p2.x) + square(p1.y - p2.y);
	}
	
    static double length(final Point vector) {
		return Math.sqrt(squaredNorm(vector));
	}
    
    static double hypot(final double a, final double b) {
		return Math.sqrt(a * a + b * b);
    }

    static Point negate(final Point vector, Point dest) {
		// Each argument is computed before setLocation, so dest may be the same object as vector.
		if (dest == null) {
			dest = new Point(-vector.x, -vector.y);
		} else {
			dest.setLocation(-vector.x, -vector.y);
		}
		return dest;
	}

    static double dot(final Point vector, final Point other) {
		return vector.x * other.x + vector.y * other.y;
	}

	static double cross(final Point vector, final Point other) {
		// Positive when other lies counterclockwise from vector, for example cross((1,0),(0,1)) =
		// 1.
		return vector.x * other.y - vector.y * other.x;
	}

	static Point subtract(final Point vector, final Point other, Point dest) {
		if (dest == null) {
			dest = new Point(vector.x - other.x, vector.y - other.y);
		} else {
			dest.setLocation(vector.x - other.x, vector.y - other.y);
		}
		return dest;
	}

	static Point add(final Point vector, final Point other, Point dest) {
		if (dest == null) {
			dest = new Point(vector.x + other.x, vector.y + other.y);
		} else {
			dest.setLocation(vector.x + other.x, vector.y + other.y);
		}
		return dest;
	}

	static Point scale(final double scalar, final Point vector, Point dest) {
		if (dest == null) {
			dest = new Point(scalar * vector.x, scalar * vector.y);
		} else {
			dest.setLocation(scalar * vector.x, scalar * vector.y);
		}
		return dest;
	}

	/**
	 * Returns new point that's coordinates equals multiplied by scale one.
	 * If you are going to store this point - consider using scale() method.
	 */
	@Deprecated
	static Point scaled(final double scale, final Point p) {
		// The result comes from the pool, so the caller should release it with releasePoints when
		// done.
		Point res = borrowPoint();
		res.setLocation(scale * p.x, scale * p.y);
		return res;
	}

	static Point normalize(final Point vector, Point dest) {
		// For (3,4) the length is 5, giving (0.6,0.8); a zero vector gives 1/0 times 0, so NaN
		// components.
		return scale(1 / Math.sqrt(squaredNorm(vector)), vector, dest);
	}
	
    /**
     * Returns (normalized to unit) vector x*i+y*j.
     */
    static Point unitVector(final double x, final double y, Point dest) {
		// Same as normalize but from raw components; (0,0) also yields NaN.
		final double l = 1.0 / Math.sqrt(squaredLength(x, y));
		final double _x = l * x;
		final double _y = l * y;
		if (dest == null) {
			dest = new Point(_x, _y);
		} else {
			dest.setLocation(_x, _y);
		}
		return dest;
    }
    
	/**
	 * Cross products of vectors (V1-V3) and (V2-V1). That means "if you will
	 * rotate first to the next" - use whole circle cause it matters.
	 * 
	 * @return positive value - if point C will stand on right side of vector
	 *         (V1-V2) (while looking from V1 to V2)
	 */
	@Deprecated
	static double triangleCross(final Point v1, final Point v2, final Point v3) {
		final Point vec1 = borrowPoint();
		final Point vec2 = borrowPoint();
		final double cross = cross(subtract(v1, v3, vec1), subtract(v2, v1, vec2));
		releasePoints(vec1, vec2);
		return cross;
	}
	
	/**
	 * Calculates cross product of vectors (AB) and (BC).
	 * It can be used to determine points' relative orientation as follows
	 * Points are:
	 * - collinear if orientation(ax, ay, bx, by, cx, cy) == 0;
	 * - counter-clockwise if orientation(ax, ay, bx, by, cx, cy) > 0;
	 * - clockwise if orientation(ax, ay, bx, by, cx, cy) < 0.
	 */
	static double orientation(double ax, double ay, double bx, double by, double cx, double cy) {
		// For A(0,0), B(1,0), C(0,1): 1*1 - 0*0 = 1 > 0, counter-clockwise.
		return (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
	}

	static double distanceToSegment(final Point p, final Point A, final Point B) {
        final Point p1 = borrowPoint();
        final Point p2 = borrowPoint();
        final double t = dot(subtract(B, p, p1), subtract(A, p, p2)) 
                / squaredDistance(A, p);
        final double result;
        if (t < 0)
            result = squaredDistance(B, p);
        else if (t > 1) 
            result = squaredDistance(B, A);
        else
            result = squaredDistance(B, add(p, scale(t, p2, p2), p2));
        releasePoints(p1, p2);
        return result;
	}
	
	static Point polarOffset(final Point origin, final double angle, final double radius, Point dest) {
        if (dest == null)
            dest = new Point();
        // Example: origin (1,1), angle 0, radius 2 gives (3,1).
        dest.x = radius * Math.cos(angle) + origin.x;
        dest.y = radius * Math.sin(angle) + origin.y;
        return dest;
    }
    
    /**
     * Result lies in (-PI, PI]: 4.0 becomes 4 - 2*PI ≈ -2.283, 7.0 first reduces to about 0.717,
     * and -PI maps to PI.
     */
    static double normalizeAngle(double angle) {
    	// c_in [-2*PI; 2*PI] angle
    	if (Math.abs(angle) >= TWO_PI)
    		angle = (Math.abs(angle) % TWO_PI) * Math.signum(angle);
    	// c_in [-PI; PI] angle
    	if (angle > Math.PI)
    		angle -= TWO_PI;
    	else if (angle <= -Math.PI)
    		angle += TWO_PI;
    	
    	return angle;
    }

    /**
     * Calculates square of value
     */
    static double square(double a) {
    	return a * a;
    }

	static void rotatePoint(double cx, double cy, Point point, double sin, double cos) {
		// Rotates in place about (cx,cy) using the given sine and cosine, so callers rotating many
		// points compute them once.
		point.setLocation(
				(point.x - cx) * cos - (point.y - cy) * sin + cx,
				(point.x - cx) * sin + (point.y - cy) * cos + cy
				);
	}

	static void rotateCoordinate(double cx, double cy, Coordinate c, double sin, double cos) {
		double x0 = (c.x - cx) * cos - (c.y - cy) * sin;
		double y0 = (c.x - cx) * sin + (c.y - cy) * cos;
		c.setX(x0 + cx);
		c.setY(y0 + cy);
	}
	
	static void rotate(Point vector, double angle) {
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		vector.setLocation(vector.x * cos - vector.y * sin, vector.x * sin + vector.y * cos);
	}
	
	/**
	 * Each coordinate is changed in place; sin and cos are computed once for the whole array.
	 */
	static void rotateCoordinates(double cx, double cy, Coordinate[] coordinates, double angle) {
		double sin = Math.sin(angle);
		double cos = Math.cos(angle);
		for (Coordinate c : coordinates)
			rotateCoordinate(cx, cy, c, sin, cos);
	}
	
	static boolean intersectsBoxes(BoundingBox a, BoundingBox b) {
		// Same test as checkObbObb, applied to two BoundingBox values and using the centre offset
		// from a to b.
		Point delta = subtract(b.getPosition(), a.getPosition(), borrowPoint());
		boolean result = separatingAxisTest(delta, 
				a.getXUnit(), a.getYUnit(), 
				b.getXUnit(), b.getYUnit(), 
				a.getXHalfWidth(), a.getYHalfHeight(), 
				b.getXHalfWidth(), b.getYHalfHeight(), 
				a.getHalfWidth(), a.getHalfHeight(), 
				b.getHalfWidth(), b.getHalfHeight());
		releasePoints(delta);
		return result;
	}
	
	static double projectOnAxis(double x, double y, double alpha) {
		// Dot product with the unit axis (cos alpha, sin alpha); for example (2,3) on alpha 0
		// gives 2.
		return x * Math.cos(alpha) + y * Math.sin(alpha);
	}
	
	static double projectDelta(double x1, double y1, double alpha, double x2, double y2) {
		return projectOnAxis(x2 - x1, y2 - y1, alpha);
	}
	
	static boolean separatingAxisTest(
			final Point delta, 
			final Point axis1x, final Point axis1y, 
			final Point axis2x, final Point axis2y, 
			final Point box1x, final Point box1y, 
			final Point box2x, final Point box2y,
			final double box1hw, final double box1hh, 
			final double box2hw, final double box2hh) {
		// Coincident centres always overlap, so no axis needs checking.
		if (squaredNorm(delta) == 0) return true;
		boolean sep;
		// first axis of first OBB
		sep = Math.abs(dot(delta, axis1x)) > box1hw + Math.abs(dot(box2x, axis1x)) + Math.abs(dot(box2y, axis1x));
		// The first separating axis found ends the test; two 2D boxes need only these four axes.
		if (sep) return false;
		// second axis of first OBB
		sep = Math.abs(dot(delta, axis1y)) > box1hh + Math.abs(dot(box2x, axis1y)) + Math.abs(dot(box2y, axis1y));
		if (sep) return false;
		// axis of second OBB
		sep = Math.abs(dot(delta, axis2x)) > Math.abs(dot(box1x, axis2x)) + Math.abs(dot(box1y, axis2x)) + box2hw;
		if (sep) return false;
		// axis of second OBB
		sep = Math.abs(dot(delta, axis2y)) > Math.abs(dot(box1x, axis2y)) + Math.abs(dot(box1y, axis2y)) + box2hh;
		// The comparison is strict, so boxes that just touch count as intersecting.
		if (sep) return false;
		// if none of the SAT planes separate the OBBs
		return true;
	}

	@Override
	public boolean checkIntersection(final IIntersectableShape shape1, final IIntersectableShape shape2) {
		return shape1.intersects(shape2);
	}

	@Override
	public boolean checkObbObb(final IIntersectableShapeObb shape1, final IIntersectableShapeObb shape2) {
		// delta is borrowed from the pool and released before returning.
		Point delta = subtract(shape2.getPosition(), shape1.getPosition(), borrowPoint());
		boolean result = separatingAxisTest(delta, 
				shape1.getXUnit(), shape1.getYUnit(), 
				shape2.getXUnit(), shape2.getYUnit(), 
				shape1.getXHalfWidth(), shape1.getYHalfHeight(), 
				shape2.getXHalfWidth(), shape2.getYHalfHeight(), 
				shape1.getHalfWidth(), shape1.getHalfHeight(), 
				shape2.getHalfWidth(), shape2.getHalfHeight());
		releasePoints(delta);
		return result;
	}

	@Override
	public boolean checkObbCircle(final IIntersectableShapeObb obb, final IIntersectableShapeCircle circle) {
		final double alpha = obb.getPosition().rotation;
		Point delta = subtract(circle.getPosition(), obb.getPosition(), borrowPoint());
		// Rotating by the negative box angle moves the circle centre into the box's local frame,
		// where the box is axis-aligned.
		rotate(delta, -alpha);
		final double halfWidth = obb.getHalfWidth();
		final double halfHeight = obb.getHalfHeight();
		// Clamping gives the point of the box closest to the circle centre; xx and yy then become
		// the offset from that point to the centre.
		double xx = Math.max(-halfWidth, Math.min(delta.x, halfWidth));
		double yy = Math.max(-halfHeight, Math.min(delta.y, halfHeight));
		xx -= delta.x;
		yy -= delta.y;
		releasePoints(delta);
		// Example: half sizes 2 and 1, local centre (3,0) clamp to (2,0), offset -1, so 1 <= r²
		// holds for any radius of at least 1.
		return square(xx) + square(yy) <= square(circle.getRadius());
	}

	@Override
	public boolean checkCircleCircle(final IIntersectableShapeCircle c1, final IIntersectableShapeCircle c2) {
		// Touching circles, where the distance equals the sum of the radii, count as intersecting.
		return c1.getPosition().distance2D(c2.getPosition()) <= c1.getRadius() + c2.getRadius();
	}
}
