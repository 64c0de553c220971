/*
 * An integer point whose moves read its coordinates through preciseX/preciseY, compute in doubles
 * and write back through setLocation(double, double). By overriding that method and the accessors,
 * GPrecisionPoint gets fractional behaviour from the same code. Mutating methods return this for
 * chaining, while the get* variants work on getCopy() and leave the receiver untouched. Distances,
 * a difference as a precise dimension, and equality by coordinate value against any OMPoint round
 * it out.
 */
package com.miremex.objectmodel.elements.geometry;

import java.io.Serializable;

/**
 * A point of the object model with integer coordinates. GPrecisionPoint keeps doubles; every
 * change of this class goes through {@link #setLocation(double, double)}, which it overrides.
 */
public class GPoint implements OMPoint, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	public int x;
	public int y;

	public GPoint() {
	}

	public GPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Rounds the coordinates to whole numbers. */
	public GPoint(double x, double y) {
		// For example (1.5, -1.5) becomes (2, -1), because halves round toward positive infinity.
		setLocation(x, y);
	}

	public GPoint(OMPoint p) {
		setLocation(p.preciseX(), p.preciseY());
	}

	/** The smaller x and the smaller y; a GPrecisionPoint when either point is one. */
	public static GPoint min(GPoint p1, GPoint p2) {
		// Example: min of GPoint(1, 5) and GPrecisionPoint(3.4, 2.6) is GPrecisionPoint(1, 2.6);
		// with two plain points the result would be rounded.
		GPoint result = p1 instanceof GPrecisionPoint || p2 instanceof GPrecisionPoint ? new GPrecisionPoint() : new GPoint();
		return result.setLocation(Math.min(p1.preciseX(), p2.preciseX()), Math.min(p1.preciseY(), p2.preciseY()));
	}

	/** The larger x and the larger y; a GPrecisionPoint when either point is one. */
	public static GPoint max(GPoint p1, GPoint p2) {
		GPoint result = p1 instanceof GPrecisionPoint || p2 instanceof GPrecisionPoint ? new GPrecisionPoint() : new GPoint();
		return result.setLocation(Math.max(p1.preciseX(), p2.preciseX()), Math.max(p1.preciseY(), p2.preciseY()));
	}

	/** Here the coordinates are rounded to whole units. */
	public GPoint setLocation(double x, double y) {
		this.x = (int) Math.round(x);
		this.y = (int) Math.round(y);
		return this;
	}

	public GPoint setLocation(int x, int y) {
		// The casts send int calls to the double overload, so a subclass that overrides only that
		// overload sees every change.
		return setLocation((double) x, (double) y);
	}

	public GPoint setLocation(OMPoint p) {
		return setLocation(p.preciseX(), p.preciseY());
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	@Override
	public int getXInt() {
		return x;
	}

	@Override
	public int getYInt() {
		return y;
	}

	@Override
	public void setX(int x) {
		// Keeps preciseY() rather than the int y, so a precise subclass does not lose its
		// fractional y.
		setLocation(x, preciseY());
	}

	@Override
	public void setY(int y) {
		setLocation(preciseX(), y);
	}

	public GPoint getCopy() {
		// Builds a plain GPoint from the ints. GPrecisionPoint overrides this, so the inherited
		// get* variants return a copy of the receiver's own kind.
		return new GPoint(x, y);
	}

	public GPoint translate(double dx, double dy) {
		return setLocation(preciseX() + dx, preciseY() + dy);
	}

	public GPoint translate(int dx, int dy) {
		return translate((double) dx, (double) dy);
	}

	public GPoint translate(OMPoint p) {
		return translate(p.preciseX(), p.preciseY());
	}

	public GPoint translate(OMDimension d) {
		// Goes through GDimension's helpers, so a precise dimension moves the point by its
		// fractional sides.
		return translate(GDimension.preciseWidth(d), GDimension.preciseHeight(d));
	}

	public GPoint getTranslated(double dx, double dy) {
		return getCopy().translate(dx, dy);
	}

	public GPoint getTranslated(int dx, int dy) {
		return getCopy().translate(dx, dy);
	}

	public GPoint getTranslated(OMPoint p) {
		return getCopy().translate(p);
	}

	public GPoint getTranslated(OMDimension d) {
		return getCopy().translate(d);
	}

	public GPoint scale(double xFactor, double yFactor) {
		// Scales about the origin: (3, 4).scale(0.5) gives 1.5 and 2, stored here as (2, 2).
		return setLocation(preciseX() * xFactor, preciseY() * yFactor);
	}

	public GPoint scale(double factor) {
		return scale(factor, factor);
	}

	public GPoint getScaled(double factor) {
		return getCopy().scale(factor);
	}

	public GPoint negate() {
		return scale(-1);
	}

	public GPoint getNegated() {
		return getCopy().negate();
	}

	public GPoint transpose() {
		// Swaps x and y through setLocation, so a precise point keeps both fractions.
		return setLocation(preciseY(), preciseX());
	}

	public GPoint getTransposed() {
		return getCopy().transpose();
	}

	/** This point less the given one, as a dimension. */
	public GDimension getDifference(OMPoint p) {
		// Always a GPrecisionDimension, so fractions survive even from plain points; sides can be
		// negative: (5, 2) less (7, 1) is (-2, 1).
		return new GPrecisionDimension(preciseX() - p.preciseX(), preciseY() - p.preciseY());
	}

	public double getDistance(OMPoint p) {
		// Math.hypot computes the length without overflow in the squared terms.
		return Math.hypot(p.preciseX() - preciseX(), p.preciseY() - preciseY());
	}

	/**
	 * Skips the square root, which is enough for comparing distances.
	 */
	public double getDistanceSquared(OMPoint p) {
		double dx = p.preciseX() - preciseX(), dy = p.preciseY() - preciseY();
		return dx * dx + dy * dy;
	}

	@Override
	public boolean equals(Object o) {
		// Accepts any OMPoint with the same precise coordinates, so a plain and a precise point at
		// (2, 3) are equal.
		return o instanceof OMPoint && ((OMPoint) o).preciseX() == preciseX() && ((OMPoint) o).preciseY() == preciseY();
	}

	@Override
	public int hashCode() {
		// Adding 0.0 folds -0.0 into 0.0, so points that equals finds equal share a hash.
		return Double.hashCode(preciseX() + 0.0) * 31 ^ Double.hashCode(preciseY() + 0.0);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + preciseX() + ", " + preciseY() + ")";
	}
}
