/*
 * Keeps an integer rectangle whose every change, from setX to scale, union and intersect, ends in
 * one call of setBounds(double, double, double, double) with the precise edges, so rounding
 * happens in one place. Queries read the bounds only through the precise getters and build points
 * with point(), so a subclass that overrides those works in doubles throughout. Each get... method
 * that returns a rectangle changes a getCopy and leaves this one as it was. Edges count as inside
 * for contains but not for intersects.
 */
package com.miremex.objectmodel.elements.geometry;

import java.io.Serializable;

/**
 * An axis-aligned rectangle of the object model in integers. GPrecisionRectangle keeps doubles;
 * every change of this class goes through {@link #setBounds(double, double, double, double)},
 * which it overrides. Both contain the points on all four edges.
 */
public class GRectangle implements OMRectangle, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The four fields are public; writing them directly skips setBounds and its rounding.
	 */
	public int x;
	public int y;
	public int width;
	public int height;

	public GRectangle() {
	}

	public GRectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Here the edges are rounded to whole units. */
	public GRectangle setBounds(double x, double y, double width, double height) {
		// Left and top are rounded on their own, then right and bottom, and the size is their
		// difference, so two rectangles that meet in doubles still meet after rounding. Example: x
		// 0.4 and width 2.3 give x 0 and right round(2.7) = 3, so width 3 rather than round(2.3) =
		// 2. Math.round takes halves upwards: -0.5 becomes 0.
		this.x = (int) Math.round(x);
		this.y = (int) Math.round(y);
		this.width = (int) Math.round(x + width) - this.x;
		this.height = (int) Math.round(y + height) - this.y;
		return this;
	}

	public GRectangle setBounds(OMRectangle r) {
		return setBounds(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight());
	}

	/** A point of this rectangle's kind: GPrecisionRectangle gives GPrecisionPoints. */
	GPoint point(double px, double py) {
		return new GPoint().setLocation(px, py);
	}

	public int x() {
		return x;
	}

	public int y() {
		return y;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void setX(int x) {
		// Width and height are passed on as they are, so setting x moves the rectangle rather than
		// resizing it.
		setBounds(x, preciseY(), preciseWidth(), preciseHeight());
	}

	@Override
	public void setY(int y) {
		setBounds(preciseX(), y, preciseWidth(), preciseHeight());
	}

	@Override
	public void setWidth(int width) {
		setBounds(preciseX(), preciseY(), width, preciseHeight());
	}

	@Override
	public void setHeight(int height) {
		setBounds(preciseX(), preciseY(), preciseWidth(), height);
	}

	@Override
	public double preciseX() {
		return x;
	}

	@Override
	public double preciseY() {
		return y;
	}

	@Override
	public double preciseWidth() {
		return width;
	}

	@Override
	public double preciseHeight() {
		return height;
	}

	public double preciseRight() {
		return preciseX() + preciseWidth();
	}

	public double preciseBottom() {
		return preciseY() + preciseHeight();
	}

	public int right() {
		return x + width;
	}

	public int bottom() {
		return y + height;
	}

	public GRectangle setLocation(double x, double y) {
		return setBounds(x, y, preciseWidth(), preciseHeight());
	}

	public GRectangle setLocation(OMPoint p) {
		return setLocation(p.preciseX(), p.preciseY());
	}

	public GRectangle setSize(double width, double height) {
		return setBounds(preciseX(), preciseY(), width, height);
	}

	public GRectangle setSize(OMDimension d) {
		return setSize(GDimension.preciseWidth(d), GDimension.preciseHeight(d));
	}

	public GPoint getLocation() {
		return point(preciseX(), preciseY());
	}

	public GPoint getTopLeft() {
		return getLocation();
	}

	public GPoint getTopRight() {
		return point(preciseRight(), preciseY());
	}

	public GPoint getBottomLeft() {
		return point(preciseX(), preciseBottom());
	}

	public GPoint getBottomRight() {
		return point(preciseRight(), preciseBottom());
	}

	public GPoint getTop() {
		// The middle is taken in doubles: width 5 at x 0 gives 2.5.
		return point(preciseX() + preciseWidth() / 2, preciseY());
	}

	public GPoint getBottom() {
		return point(preciseX() + preciseWidth() / 2, preciseBottom());
	}

	public GPoint getLeft() {
		return point(preciseX(), preciseY() + preciseHeight() / 2);
	}

	public GPoint getRight() {
		return point(preciseRight(), preciseY() + preciseHeight() / 2);
	}

	public GPoint getCenter() {
		return point(preciseX() + preciseWidth() / 2, preciseY() + preciseHeight() / 2);
	}

	public GDimension getSize() {
		return new GPrecisionDimension(preciseWidth(), preciseHeight());
	}

	public boolean isEmpty() {
		// A rectangle that shrink turned negative, or a zero-size result of intersect, counts as
		// empty.
		return preciseWidth() <= 0 || preciseHeight() <= 0;
	}

	public boolean contains(double px, double py) {
		// Points on the right and bottom edges count: (10, 5) is in (0, 0, 10, 10).
		return px >= preciseX() && py >= preciseY() && px <= preciseRight() && py <= preciseBottom();
	}

	public boolean contains(OMPoint p) {
		return contains(p.preciseX(), p.preciseY());
	}

	public boolean contains(OMRectangle r) {
		return r.preciseX() >= preciseX() && r.preciseY() >= preciseY()
				&& r.preciseX() + r.preciseWidth() <= preciseRight() && r.preciseY() + r.preciseHeight() <= preciseBottom();
	}

	/** True when the two share an area of positive size. */
	public boolean intersects(OMRectangle r) {
		// The comparisons are strict, so rectangles that only touch, as (0, 0, 10, 10) and (10, 0,
		// 5, 10), do not intersect.
		return Math.max(preciseX(), r.preciseX()) < Math.min(preciseRight(), r.preciseX() + r.preciseWidth())
				&& Math.max(preciseY(), r.preciseY()) < Math.min(preciseBottom(), r.preciseY() + r.preciseHeight());
	}

	/** Becomes the common area; with none it becomes an empty rectangle at 0,0. */
	public GRectangle intersect(OMRectangle r) {
		double left = Math.max(preciseX(), r.preciseX());
		double top = Math.max(preciseY(), r.preciseY());
		double right = Math.min(preciseRight(), r.preciseX() + r.preciseWidth());
		double bottom = Math.min(preciseBottom(), r.preciseY() + r.preciseHeight());
		// Only a gap gives 0, 0, 0, 0; touching rectangles give a zero-size one on the shared
		// edge: (0, 0, 10, 10) with (10, 0, 5, 10) has left = right = 10 and becomes (10, 0, 0,
		// 10).
		if (right < left || bottom < top)
			return setBounds(0, 0, 0, 0);
		return setBounds(left, top, right - left, bottom - top);
	}

	public GRectangle getIntersection(OMRectangle r) {
		return getCopy().intersect(r);
	}

	private GRectangle unionEdges(double left, double top, double right, double bottom) {
		// The new edges are the outer ones of both: (0, 0, 10, 10) with the point (15, -5) becomes
		// (0, -5, 15, 15).
		double l = Math.min(preciseX(), left), t = Math.min(preciseY(), top);
		double r = Math.max(preciseRight(), right), b = Math.max(preciseBottom(), bottom);
		return setBounds(l, t, r - l, b - t);
	}

	/** Grows so that the point is included. */
	public GRectangle union(double px, double py) {
		return unionEdges(px, py, px, py);
	}

	public GRectangle union(OMPoint p) {
		return union(p.preciseX(), p.preciseY());
	}

	public GRectangle union(OMRectangle r) {
		return unionEdges(r.preciseX(), r.preciseY(), r.preciseX() + r.preciseWidth(), r.preciseY() + r.preciseHeight());
	}

	public GRectangle getUnion(OMRectangle r) {
		return getCopy().union(r);
	}

	public GRectangle translate(double dx, double dy) {
		// The shift goes through setBounds, so fractions are rounded: x 0 and width 3 moved by 0.5
		// become x round(0.5) = 1 and right round(3.5) = 4, so the width stays 3.
		return setBounds(preciseX() + dx, preciseY() + dy, preciseWidth(), preciseHeight());
	}

	public GRectangle translate(int dx, int dy) {
		// Widening to double sends int shifts down the same path as fractional ones.
		return translate((double) dx, (double) dy);
	}

	public GRectangle translate(OMPoint p) {
		return translate(p.preciseX(), p.preciseY());
	}

	public GRectangle getTranslated(double dx, double dy) {
		return getCopy().translate(dx, dy);
	}

	public GRectangle getTranslated(OMPoint p) {
		return getCopy().translate(p);
	}

	/** Moves every edge outwards by h horizontally and v vertically. */
	public GRectangle expand(double h, double v) {
		// Both sides move, so the size grows by twice the amount: (10, 10, 20, 20) expanded by 2
		// and 1 becomes (8, 9, 24, 22).
		return setBounds(preciseX() - h, preciseY() - v, preciseWidth() + 2 * h, preciseHeight() + 2 * v);
	}

	public GRectangle shrink(double h, double v) {
		// Shrinking by more than half the size gives a negative width or height, which isEmpty
		// reports.
		return expand(-h, -v);
	}

	public GRectangle getExpanded(double h, double v) {
		return getCopy().expand(h, v);
	}

	public GRectangle resize(double dw, double dh) {
		return setBounds(preciseX(), preciseY(), preciseWidth() + dw, preciseHeight() + dh);
	}

	/** Scales the location and the size about the origin. */
	public GRectangle scale(double xFactor, double yFactor) {
		// (10, 20, 5, 5) times 2 becomes (20, 40, 10, 10); times 1.5, (1, 1, 1, 1) gets x
		// round(1.5) = 2 and right round(3) = 3, so width 1.
		return setBounds(preciseX() * xFactor, preciseY() * yFactor, preciseWidth() * xFactor, preciseHeight() * yFactor);
	}

	public GRectangle scale(double factor) {
		return scale(factor, factor);
	}

	public GRectangle getScaled(double factor) {
		return getCopy().scale(factor);
	}

	public GRectangle getCopy() {
		return new GRectangle(x, y, width, height);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof OMRectangle))
			return false;
		OMRectangle r = (OMRectangle) o;
		// Any OMRectangle with the same precise values counts as equal, whatever its class.
		return r.preciseX() == preciseX() && r.preciseY() == preciseY() && r.preciseWidth() == preciseWidth()
				&& r.preciseHeight() == preciseHeight();
	}

	@Override
	public int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, so 0.0 and -0.0, which == in equals finds equal, also
		// hash alike.
		int h = Double.hashCode(preciseX() + 0.0) * 31 + Double.hashCode(preciseY() + 0.0);
		return (h * 31 + Double.hashCode(preciseWidth() + 0.0)) * 31 + Double.hashCode(preciseHeight() + 0.0);
	}

	@Override
	public String toString() {
		// getSimpleName lets a subclass print its own name.
		return getClass().getSimpleName() + "(" + preciseX() + ", " + preciseY() + ", " + preciseWidth() + ", "
				+ preciseHeight() + ")";
	}
}
