/*
 * Keeps width and height as doubles beside the inherited int fields, which every setSize call
 * refreshes rounded, so code reading the public ints sees the nearest whole sizes. Overriding
 * setSize and the precise accessors lets the inherited expand, scale and negate keep fractions.
 */
package com.miremex.objectmodel.elements.geometry;

/** A size of the object model in doubles; the int fields hold them rounded. */
public class GPrecisionDimension extends GDimension implements OMDimension2D {

	private static final long serialVersionUID = 1L;

	private double preciseWidth;
	private double preciseHeight;

	public GPrecisionDimension() {
	}

	public GPrecisionDimension(double width, double height) {
		setSize(width, height);
	}

	@Override
	public GPrecisionDimension setSize(double width, double height) {
		// Exact values are kept and the ints rounded from them: (2.5, 1.4) stores ints (3, 1).
		preciseWidth = width;
		preciseHeight = height;
		this.width = (int) Math.round(width);
		this.height = (int) Math.round(height);
		return this;
	}

	public GPrecisionDimension setPreciseSize(double width, double height) {
		return setSize(width, height);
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
	public double getWidth() {
		return preciseWidth;
	}

	@Override
	public double getHeight() {
		return preciseHeight;
	}

	@Override
	public void setWidth(double value) {
		setSize(value, preciseHeight);
	}

	@Override
	public void setHeight(double value) {
		setSize(preciseWidth, value);
	}

	@Override
	public void setWidth(int value) {
		// The int setters go through the double ones, so they also reach setSize and update both
		// the exact and the rounded sides.
		setWidth((double) value);
	}

	@Override
	public void setHeight(int value) {
		setHeight((double) value);
	}

	@Override
	public GPrecisionDimension getCopy() {
		// Copies the doubles, so getScaled and getExpanded work on a precise copy and keep
		// fractions.
		return new GPrecisionDimension(preciseWidth, preciseHeight);
	}
}
