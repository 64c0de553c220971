/*
 * Stand-in for Draw2D's org.eclipse.draw2d.geometry.Straight, which the served Draw2D 3.2.100 jar
 * does not have: an infinite line through a position along a direction, with the members that
 * this program calls.
 */
package org.eclipse.draw2d.geometry;

/** The line of the points position + t * direction for every real t. */
public class Straight {

	public Vector position;
	public Vector direction;

	public Straight(Vector position, Vector direction) {
		this.position = position;
		this.direction = direction;
	}

	/** The line through the two points; they must differ. */
	public Straight(PrecisionPoint start, PrecisionPoint end) {
		this(new Vector(start), new Vector(start, end));
	}

	/** The parameter t of the foot of the perpendicular from the point onto this line. */
	public double getParameterAt(Vector point) {
		return point.getSubtracted(position).getDotProduct(direction) / direction.getLengthSquared();
	}

	public Vector getPositionVectorAt(double t) {
		return position.getAdded(direction.getMultiplied(t));
	}

	/** The point of this line that is closest to the given one. */
	public Vector getProjection(Vector point) {
		return getPositionVectorAt(getParameterAt(point));
	}

	/** The distance from the point to this line. */
	public double getDistance(Vector point) {
		return Math.abs(direction.getCrossProduct(point.getSubtracted(position))) / direction.getLength();
	}

	public boolean isParallelTo(Straight other) {
		return direction.isParallelTo(other.direction);
	}

	public boolean intersects(Straight other) {
		return !isParallelTo(other);
	}

	/** The common point of the two lines, or null when they are parallel. */
	public Vector getIntersection(Straight other) {
		double denominator = direction.getCrossProduct(other.direction);
		if (isParallelTo(other))
			return null;
		double t = other.position.getSubtracted(position).getCrossProduct(other.direction) / denominator;
		return getPositionVectorAt(t);
	}

	/** The angle between the directions of the two lines in degrees, 0 to 180. */
	public double getAngle(Straight other) {
		return direction.getAngle(other.direction);
	}

	/** Whether the point lies on this line, up to rounding. */
	public boolean contains(Vector point) {
		return getDistance(point) <= 1e-9 * Math.max(1, point.getSubtracted(position).getLength());
	}

	/**
	 * Whether the point lies on this line between start and end (both on the line), ends
	 * included.
	 */
	public boolean containsWithinSegment(Vector start, Vector end, Vector point) {
		if (!contains(point))
			return false;
		double ts = getParameterAt(start), te = getParameterAt(end), tp = getParameterAt(point);
		double tolerance = 1e-9 * Math.max(1, Math.abs(te - ts));
		return tp >= Math.min(ts, te) - tolerance && tp <= Math.max(ts, te) + tolerance;
	}

}
