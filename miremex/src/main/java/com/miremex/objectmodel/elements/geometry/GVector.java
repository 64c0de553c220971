package com.miremex.objectmodel.elements.geometry;

import java.io.Serializable;

/** A vector of two doubles of the object model; also a position vector of a point. */
public class GVector implements Serializable {

	private static final long serialVersionUID = 1L;

	public double x;
	public double y;

	public GVector(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** The position vector of the point. */
	public GVector(OMPoint p) {
		this(p.preciseX(), p.preciseY());
	}

	/** The vector from start to end. */
	public GVector(OMPoint start, OMPoint end) {
		this(end.preciseX() - start.preciseX(), end.preciseY() - start.preciseY());
	}

	public double getLength() {
		return Math.hypot(x, y);
	}

	public double getDotProduct(GVector v) {
		return x * v.x + y * v.y;
	}

	/** The z part of the cross product of the two vectors taken in the plane. */
	public double getCrossProduct(GVector v) {
		return x * v.y - y * v.x;
	}

	/** The angle between the two vectors in degrees, 0 to 180. */
	public double getAngle(GVector v) {
		double cos = getDotProduct(v) / (getLength() * v.getLength());
		return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
	}

	/** This vector turned by 90 degrees: (-y, x). */
	public GVector getOrthogonalComplement() {
		return new GVector(-y, x);
	}

	public GVector getAdded(GVector v) {
		return new GVector(x + v.x, y + v.y);
	}

	public GVector getSubtracted(GVector v) {
		return new GVector(x - v.x, y - v.y);
	}

	public GVector getMultiplied(double factor) {
		return new GVector(x * factor, y * factor);
	}

	public GVector getDivided(double divisor) {
		return new GVector(x / divisor, y / divisor);
	}

	/** The vector of length 1 in this direction. */
	public GVector getNormalized() {
		return getDivided(getLength());
	}

	public boolean isParallelTo(GVector v) {
		return Math.abs(getCrossProduct(v)) <= 1e-12 * Math.max(1, getLength() * v.getLength());
	}

	/** The point this position vector leads to. */
	public GPrecisionPoint toPoint() {
		return new GPrecisionPoint(x, y);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GVector && ((GVector) o).x == x && ((GVector) o).y == y;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 ^ Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "GVector(" + x + ", " + y + ")";
	}
}
