/*
 * An integer width and height with public fields. Expand, shrink, scale, negate and the
 * single-side setters all read the precise sides, compute in doubles and pass the result to
 * setSize. GPrecisionDimension overrides setSize and the precise accessors, so the same methods
 * keep fractions there. The get* variants apply the change to getCopy() and leave the receiver
 * unchanged.
 */
package com.miremex.objectmodel.elements.geometry;

import java.io.Serializable;

/**
 * A size of the object model in integers. GPrecisionDimension keeps doubles; every change of
 * this class goes through {@link #setSize(double, double)}, which it overrides.
 */
public class GDimension implements OMDimension, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	public int width;
	public int height;

	public GDimension() {
	}

	public GDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The width of any dimension, with its fraction where it has one. */
	static double preciseWidth(OMDimension d) {
		// Used by setSize(OMDimension) and GPoint.translate(OMDimension), so a fractional source
		// is rounded once, at the end, rather than first.
		return d instanceof OMDimension2D ? ((OMDimension2D) d).getWidth() : d.getWidthInt();
	}

	static double preciseHeight(OMDimension d) {
		return d instanceof OMDimension2D ? ((OMDimension2D) d).getHeight() : d.getHeightInt();
	}

	/** Here the sides are rounded to whole units. */
	public GDimension setSize(double width, double height) {
		// Math.round rounds halves toward positive infinity: 2.5 becomes 3 and -2.5 becomes -2.
		this.width = (int) Math.round(width);
		this.height = (int) Math.round(height);
		return this;
	}

	public GDimension setSize(OMDimension d) {
		return setSize(preciseWidth(d), preciseHeight(d));
	}

	public double preciseWidth() {
		return width;
	}

	public double preciseHeight() {
		return height;
	}

	@Override
	public int getWidthInt() {
		return width;
	}

	@Override
	public int getHeightInt() {
		return height;
	}

	@Override
	public void setWidth(int value) {
		// Passes preciseHeight() rather than the int field, so a precise subclass keeps its
		// fractional height when only the width changes.
		setSize(value, preciseHeight());
	}

	@Override
	public void setHeight(int value) {
		setSize(preciseWidth(), value);
	}

	public GDimension getCopy() {
		return new GDimension(width, height);
	}

	public GDimension expand(double dw, double dh) {
		// Example: (10, 4).expand(0.4, 0.6) computes 10.4 and 4.6, and stores (10, 5) here.
		return setSize(preciseWidth() + dw, preciseHeight() + dh);
	}

	public GDimension shrink(double dw, double dh) {
		return expand(-dw, -dh);
	}

	public GDimension scale(double factor) {
		return setSize(preciseWidth() * factor, preciseHeight() * factor);
	}

	public GDimension negate() {
		return setSize(-preciseWidth(), -preciseHeight());
	}

	public GDimension getNegated() {
		return getCopy().negate();
	}

	public GDimension getScaled(double factor) {
		return getCopy().scale(factor);
	}

	public GDimension getExpanded(double dw, double dh) {
		return getCopy().expand(dw, dh);
	}

	public boolean isEmpty() {
		// A zero or negative side counts as empty, so negate() on a non-empty size gives an empty
		// one.
		return preciseWidth() <= 0 || preciseHeight() <= 0;
	}

	@Override
	public boolean equals(Object o) {
		// Compares precise sides, so GDimension(3, 2) equals GPrecisionDimension(3, 2) but not
		// GPrecisionDimension(3.2, 2).
		return o instanceof GDimension && ((GDimension) o).preciseWidth() == preciseWidth()
				&& ((GDimension) o).preciseHeight() == preciseHeight();
	}

	@Override
	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, so two sides that equals finds equal through == also
		// share a hash.
		return Double.hashCode(preciseWidth() + 0.0) * 31 ^ Double.hashCode(preciseHeight() + 0.0);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + preciseWidth() + ", " + preciseHeight() + ")";
	}
}
