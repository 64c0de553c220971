/*
 * Keeps x, y, width and height as doubles and passes each change on to GRectangle's setBounds,
 * which holds the int fields. Each setPrecise* method changes one or two values and resends the
 * other stored doubles through setBounds, so the untouched values keep their fractions. point()
 * builds GPrecisionPoints, in keeping with the casts in getCenter and getLocation, which expect
 * the inherited methods to return that type.
 */
package com.miremex.objectmodel.elements.geometry;

/** A rectangle of the object model in doubles; the int fields hold it rounded. */
public class GPrecisionRectangle extends GRectangle {

	private static final long serialVersionUID = 1L;

	private double preciseX;
	private double preciseY;
	private double preciseWidth;
	private double preciseHeight;

	public GPrecisionRectangle() {
	}

	public GPrecisionRectangle(double x, double y, double width, double height) {
		setBounds(x, y, width, height);
	}

	public GPrecisionRectangle(OMRectangle r) {
		setBounds(r);
	}

	@Override
	public GPrecisionRectangle setBounds(double x, double y, double width, double height) {
		// The doubles are stored first; then the inherited setBounds gets the same values for the
		// int fields.
		preciseX = x;
		preciseY = y;
		preciseWidth = width;
		preciseHeight = height;
		super.setBounds(x, y, width, height);
		return this;
	}

	@Override
	GPoint point(double px, double py) {
		// Gives inherited point-building code a precise point rather than a rounded one.
		return new GPrecisionPoint(px, py);
	}

	public GPrecisionRectangle setPreciseBounds(double x, double y, double width, double height) {
		return setBounds(x, y, width, height);
	}

	public GPrecisionRectangle setPreciseLocation(double x, double y) {
		// Moves the rectangle and keeps its exact size.
		return setBounds(x, y, preciseWidth, preciseHeight);
	}

	public GPrecisionRectangle setPreciseSize(double width, double height) {
		return setBounds(preciseX, preciseY, width, height);
	}

	public GPrecisionRectangle setPreciseX(double x) {
		// Changes only x, so the right edge moves with it: (1.5, 0, 4, 2) after setPreciseX(3)
		// spans 3 to 7.
		return setBounds(x, preciseY, preciseWidth, preciseHeight);
	}

	public GPrecisionRectangle setPreciseY(double y) {
		return setBounds(preciseX, y, preciseWidth, preciseHeight);
	}

	public GPrecisionRectangle setPreciseWidth(double width) {
		return setBounds(preciseX, preciseY, width, preciseHeight);
	}

	public GPrecisionRectangle setPreciseHeight(double height) {
		return setBounds(preciseX, preciseY, preciseWidth, height);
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
	public double preciseWidth() {
		return preciseWidth;
	}

	@Override
	public double preciseHeight() {
		return preciseHeight;
	}

	@Override
	public GPrecisionPoint getCenter() {
		// Narrows the inherited result; the cast expects the center to be a GPrecisionPoint.
		return (GPrecisionPoint) super.getCenter();
	}

	@Override
	public GPrecisionPoint getLocation() {
		return (GPrecisionPoint) super.getLocation();
	}

	@Override
	public GPrecisionRectangle union(double px, double py) {
		// Narrows the inherited result to this type for chained calls.
		return (GPrecisionRectangle) super.union(px, py);
	}

	@Override
	public GPrecisionRectangle union(OMRectangle r) {
		return (GPrecisionRectangle) super.union(r);
	}

	@Override
	public GPrecisionRectangle translate(double dx, double dy) {
		return (GPrecisionRectangle) super.translate(dx, dy);
	}

	@Override
	public GPrecisionRectangle getCopy() {
		// Copies the exact values, so a copy is not rounded.
		return new GPrecisionRectangle(preciseX, preciseY, preciseWidth, preciseHeight);
	}

	public GPrecisionRectangle getPreciseCopy() {
		return getCopy();
	}
}
