package com.miremex.objectmodel.elements.geometry;

/** The infinite line of the points position + t * direction for every real t. */
public class GStraight {

	public GVector position;
	public GVector direction;

	public GStraight(GVector position, GVector direction) {
		this.position = position;
		this.direction = direction;
	}

	/** The line through the two points; they must differ. */
	public GStraight(OMPoint start, OMPoint end) {
		this(new GVector(start), new GVector(start, end));
	}

	/** The parameter t of the foot of the perpendicular from the point onto this line. */
	public double getParameterAt(GVector point) {
		return point.getSubtracted(position).getDotProduct(direction) / direction.getDotProduct(direction);
	}

	public GVector getPositionVectorAt(double t) {
		return position.getAdded(direction.getMultiplied(t));
	}

	/** The point of this line that is closest to the given one. */
	public GVector getProjection(GVector point) {
		return getPositionVectorAt(getParameterAt(point));
	}

	/** The distance from the point to this line. */
	public double getDistance(GVector point) {
		return Math.abs(direction.getCrossProduct(point.getSubtracted(position))) / direction.getLength();
	}

	public boolean isParallelTo(GStraight other) {
		return direction.isParallelTo(other.direction);
	}

	/** The common point of the two lines, or null when they are parallel. */
	public GVector getIntersection(GStraight other) {
		if (isParallelTo(other))
			return null;
		double t = other.position.getSubtracted(position).getCrossProduct(other.direction)
				/ direction.getCrossProduct(other.direction);
		return getPositionVectorAt(t);
	}

	/** The angle between the directions of the two lines in degrees, 0 to 180. */
	public double getAngle(GStraight other) {
		return direction.getAngle(other.direction);
	}
}
