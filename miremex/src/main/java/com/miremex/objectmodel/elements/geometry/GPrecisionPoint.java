/*
 * Keeps x and y as doubles beside the inherited int fields, which each setLocation refreshes
 * rounded. Overriding setLocation, preciseX/preciseY and getCopy makes GPoint's translate, scale,
 * negate, transpose and get* variants keep fractions. The remaining overrides narrow the return
 * type to GPrecisionPoint, so chained calls stay precise without casts at the call site.
 */
package com.miremex.objectmodel.elements.geometry;

/** A point of the object model with double coordinates; the int fields hold them rounded. */
public class GPrecisionPoint extends GPoint implements OMPoint2D {

	private static final long serialVersionUID = 1L;

	private double preciseX;
	private double preciseY;

	public GPrecisionPoint() {
	}

	public GPrecisionPoint(double x, double y) {
		setLocation(x, y);
	}

	public GPrecisionPoint(OMPoint p) {
		setLocation(p.preciseX(), p.preciseY());
	}

	@Override
	public GPrecisionPoint setLocation(double x, double y) {
		// The exact values are stored before rounding; the ints serve int-based callers: (1.5,
		// -0.5) gives ints (2, 0).
		preciseX = x;
		preciseY = y;
		this.x = (int) Math.round(x);
		this.y = (int) Math.round(y);
		return this;
	}

	public GPrecisionPoint setPreciseLocation(double x, double y) {
		return setLocation(x, y);
	}

	public GPrecisionPoint setPreciseLocation(OMPoint p) {
		return setLocation(p.preciseX(), p.preciseY());
	}

	@Override
	public double getX() {
		return preciseX;
	}

	@Override
	public double getY() {
		return preciseY;
	}

	@Override
	public void setX(double x) {
		// Passes the exact y, so changing x alone keeps y's fraction.
		setLocation(x, preciseY);
	}

	@Override
	public void setY(double y) {
		setLocation(preciseX, y);
	}

	@Override
	public void setX(int x) {
		// Widens to the double setter, so int writes also update the exact fields.
		setX((double) x);
	}

	@Override
	public void setY(int y) {
		setY((double) y);
	}

	public void setPreciseX(double x) {
		setX(x);
	}

	public void setPreciseY(double y) {
		setY(y);
	}

	@Override
	public double preciseX() {
		return preciseX;
	}

	@Override
	public double preciseY() {
		return preciseY;
	}

	@Override
	public GPrecisionPoint getCopy() {
		// Copies the exact values, so getTranslated and getScaled start from the unrounded point.
		return new GPrecisionPoint(preciseX, preciseY);
	}

	public GPrecisionPoint getPreciseCopy() {
		return getCopy();
	}

	@Override
	public GPrecisionPoint translate(double dx, double dy) {
		// The cast holds because the inherited translate returns this, which is a GPrecisionPoint.
		return (GPrecisionPoint) super.translate(dx, dy);
	}

	@Override
	public GPrecisionPoint translate(OMPoint p) {
		return (GPrecisionPoint) super.translate(p);
	}

	@Override
	public GPrecisionPoint getTranslated(double dx, double dy) {
		// Works on a precise copy; the receiver is left as it was.
		return getCopy().translate(dx, dy);
	}

	@Override
	public GPrecisionPoint getTranslated(OMPoint p) {
		return getCopy().translate(p);
	}

	@Override
	public GPrecisionPoint scale(double xFactor, double yFactor) {
		// Scales the exact values, so (3, 4) scaled by 0.5 becomes (1.5, 2) rather than (2, 2).
		return (GPrecisionPoint) super.scale(xFactor, yFactor);
	}

	@Override
	public GPrecisionPoint scale(double factor) {
		return scale(factor, factor);
	}

	@Override
	public GPrecisionPoint getScaled(double factor) {
		return getCopy().scale(factor);
	}
}
