/*
 * Stand-in for Draw2D's org.eclipse.draw2d.geometry.Vector, which the served Draw2D 3.2.100 jar
 * does not have: a two-dimensional vector of doubles, with the members that this program calls.
 */
package org.eclipse.draw2d.geometry;

/** A vector of two doubles; also used as a position vector of a point. */
public class Vector {

	public double x;
	public double y;

	public Vector(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** The position vector of the point. */
	public Vector(Point p) {
		this(p.preciseX(), p.preciseY());
	}

	/** The vector from start to end. */
	public Vector(Point start, Point end) {
		this(end.preciseX() - start.preciseX(), end.preciseY() - start.preciseY());
	}

	/** The vector from the tip of start to the tip of end. */
	public Vector(Vector start, Vector end) {
		this(end.x - start.x, end.y - start.y);
	}

	public double getLength() {
		return Math.hypot(x, y);
	}

	public double getLengthSquared() {
		return x * x + y * y;
	}

	public double getDotProduct(Vector v) {
		return x * v.x + y * v.y;
	}

	/** The z part of the cross product of the two vectors taken in the plane. */
	public double getCrossProduct(Vector v) {
		return x * v.y - y * v.x;
	}

	/** The angle between the two vectors in degrees, 0 to 180. */
	public double getAngle(Vector v) {
		double cos = getDotProduct(v) / (getLength() * v.getLength());
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
	}

	/** This vector turned by 90 degrees: (-y, x). */
	public Vector getOrthogonalComplement() {
		return new Vector(-y, x);
	}

	public Vector getAdded(Vector v) {
		return new Vector(x + v.x, y + v.y);
	}

	public Vector getSubtracted(Vector v) {
		return new Vector(x - v.x, y - v.y);
	}

	public Vector getMultiplied(double factor) {
		return new Vector(x * factor, y * factor);
	}

	public Vector getDivided(double divisor) {
		return new Vector(x / divisor, y / divisor);
	}

	public Vector getAveraged(Vector v) {
		return new Vector((x + v.x) / 2, (y + v.y) / 2);
	}

	/** The vector of length 1 in this direction. */
	public Vector getNormalized() {
		return getDivided(getLength());
	}

	/** The absolute dot product: large for vectors that point along each other. */
	public double getSimilarity(Vector v) {
		return Math.abs(getDotProduct(v));
	}

	/** The absolute cross product: 0 for parallel vectors. */
	public double getDissimilarity(Vector v) {
		return Math.abs(getCrossProduct(v));
	}

	public boolean isParallelTo(Vector v) {
		return getDissimilarity(v) <= 1e-12 * Math.max(1, getLength() * v.getLength());
	}

	public boolean isHorizontal() {
		return Math.abs(x) > Math.abs(y);
	}

	public Vector getTransposed() {
		return new Vector(y, x);
	}

	/** The point this position vector leads to. */
	public PrecisionPoint toPoint() {
		return new PrecisionPoint(x, y);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Vector && ((Vector) o).x == x && ((Vector) o).y == y;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 ^ Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "Vector(" + x + ", " + y + ")";
	}
}
