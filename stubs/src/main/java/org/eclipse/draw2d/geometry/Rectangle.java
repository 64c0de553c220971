/*
 * Stand-in for Draw2D's org.eclipse.draw2d.geometry.Rectangle. The served Draw2D 3.2.100 jar lacks
 * x(), preciseWidth(), contains(double, double) ... that this program calls; this class is placed
 * before the jar on the class path and also keeps every member that the jar itself calls, except
 * that union(Point) returns the rectangle, as this program expects, where the jar's graph layout
 * (org.eclipse.draw2d.graph, which the program does not use) expects void.
 */
package org.eclipse.draw2d.geometry;

import java.io.Serializable;

import org.eclipse.draw2d.PositionConstants;

/**
 * An axis-aligned rectangle in integers. It covers the cells x .. x+width-1 and y .. y+height-1,
 * so a point on the right or bottom edge is outside and a rectangle grown by a point includes
 * that point's cell. Every change goes through {@link #applyBounds}, which PrecisionRectangle
 * overrides to keep doubles.
 */
public class Rectangle implements Cloneable, Serializable, Translatable {

	static final long serialVersionUID = 1;

	/** Shared scratch instance for callers that need a temporary rectangle. */
	public static final Rectangle SINGLETON = new Rectangle();

	public int x;
	public int y;
	public int width;
	public int height;

	public Rectangle() {
	}

	public Rectangle(Point p, Dimension d) {
		this(p.x, p.y, d.width, d.height);
	}

	public Rectangle(Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	public Rectangle(org.eclipse.swt.graphics.Rectangle r) {
		this(r.x, r.y, r.width, r.height);
	}

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** The smallest rectangle that includes both points' cells. */
	public Rectangle(Point p1, Point p2) {
		this(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.abs(p2.x - p1.x) + 1, Math.abs(p2.y - p1.y) + 1);
	}

	/**
	 * Sets the bounds from doubles. Here the four edges are rounded to whole units, so the rounded
	 * rectangle keeps its right and bottom edges where they were rounded to.
	 */
	Rectangle applyBounds(double x, double y, double width, double height) {
		int left = (int) Math.round(x);
		int top = (int) Math.round(y);
		this.x = left;
		this.y = top;
		this.width = (int) Math.round(x + width) - left;
		this.height = (int) Math.round(y + height) - top;
		return this;
	}

	/** A point of this rectangle's kind: PrecisionRectangle returns PrecisionPoints. */
	Point point(double px, double py) {
		return new Point((int) Math.floor(px), (int) Math.floor(py));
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

	public double preciseX() {
		return x;
	}

	public double preciseY() {
		return y;
	}

	public double preciseWidth() {
		return width;
	}

	public double preciseHeight() {
		return height;
	}

	public int right() {
		return x + width;
	}

	public int bottom() {
		return y + height;
	}

	public double preciseRight() {
		return preciseX() + preciseWidth();
	}

	public double preciseBottom() {
		return preciseY() + preciseHeight();
	}

	public Rectangle setX(int x) {
		return applyBounds(x, preciseY(), preciseWidth(), preciseHeight());
	}

	public Rectangle setY(int y) {
		return applyBounds(preciseX(), y, preciseWidth(), preciseHeight());
	}

	public Rectangle setWidth(int width) {
		return applyBounds(preciseX(), preciseY(), width, preciseHeight());
	}

	public Rectangle setHeight(int height) {
		return applyBounds(preciseX(), preciseY(), preciseWidth(), height);
	}

	public Rectangle setBounds(int x, int y, int width, int height) {
		return applyBounds(x, y, width, height);
	}

	public Rectangle setBounds(Point location, Dimension size) {
		return applyBounds(location.preciseX(), location.preciseY(), size.preciseWidth(), size.preciseHeight());
	}

	public Rectangle setBounds(Rectangle r) {
		return applyBounds(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight());
	}

	public Rectangle setLocation(int x, int y) {
		return applyBounds(x, y, preciseWidth(), preciseHeight());
	}

	public Rectangle setLocation(double x, double y) {
		return applyBounds(x, y, preciseWidth(), preciseHeight());
	}

	public Rectangle setLocation(Point p) {
		return setLocation(p.preciseX(), p.preciseY());
	}

	public Rectangle setSize(int width, int height) {
		return applyBounds(preciseX(), preciseY(), width, height);
	}

	public Rectangle setSize(Dimension d) {
		return applyBounds(preciseX(), preciseY(), d.preciseWidth(), d.preciseHeight());
	}

	public Point getLocation() {
		return getTopLeft();
	}

	public Dimension getSize() {
		return new Dimension(width, height);
	}

	public Point getTopLeft() {
		return point(preciseX(), preciseY());
	}

	public Point getTop() {
		return point(preciseX() + preciseWidth() / 2, preciseY());
	}

	public Point getTopRight() {
		return point(preciseRight(), preciseY());
	}

	public Point getLeft() {
		return point(preciseX(), preciseY() + preciseHeight() / 2);
	}

	public Point getCenter() {
		return point(preciseX() + preciseWidth() / 2, preciseY() + preciseHeight() / 2);
	}

	public Point getRight() {
		return point(preciseRight(), preciseY() + preciseHeight() / 2);
	}

	public Point getBottomLeft() {
		return point(preciseX(), preciseBottom());
	}

	public Point getBottom() {
		return point(preciseX() + preciseWidth() / 2, preciseBottom());
	}

	public Point getBottomRight() {
		return point(preciseRight(), preciseBottom());
	}

	/** Inclusive on the left and top edges, exclusive on the right and bottom ones. */
	public boolean contains(double px, double py) {
		return px >= preciseX() && py >= preciseY() && px < preciseRight() && py < preciseBottom();
	}

	public boolean contains(int px, int py) {
		return contains((double) px, (double) py);
	}

	public boolean contains(Point p) {
		return contains(p.preciseX(), p.preciseY());
	}

	public boolean contains(Rectangle r) {
		return r.preciseX() >= preciseX() && r.preciseY() >= preciseY()
				&& r.preciseRight() <= preciseRight() && r.preciseBottom() <= preciseBottom();
	}

	/** True when the two share an area of positive size. */
	public boolean intersects(Rectangle r) {
		return Math.max(preciseX(), r.preciseX()) < Math.min(preciseRight(), r.preciseRight())
				&& Math.max(preciseY(), r.preciseY()) < Math.min(preciseBottom(), r.preciseBottom());
	}

	/** True when the two overlap or share an edge. */
	public boolean touches(Rectangle r) {
		return Math.max(preciseX(), r.preciseX()) <= Math.min(preciseRight(), r.preciseRight())
				&& Math.max(preciseY(), r.preciseY()) <= Math.min(preciseBottom(), r.preciseBottom());
	}

	/** Becomes the common area; with none it becomes an empty rectangle at 0,0. */
	public Rectangle intersect(Rectangle r) {
		double left = Math.max(preciseX(), r.preciseX());
		double top = Math.max(preciseY(), r.preciseY());
		double right = Math.min(preciseRight(), r.preciseRight());
		double bottom = Math.min(preciseBottom(), r.preciseBottom());
		if (right < left || bottom < top)
			return applyBounds(0, 0, 0, 0);
		return applyBounds(left, top, right - left, bottom - top);
	}

	public Rectangle getIntersection(Rectangle r) {
		return getCopy().intersect(r);
	}

	public Rectangle union(int left, int top, int w, int h) {
		return unionEdges(left, top, left + w, top + h);
	}

	private Rectangle unionEdges(double left, double top, double right, double bottom) {
		double l = Math.min(preciseX(), left);
		double t = Math.min(preciseY(), top);
		double r = Math.max(preciseRight(), right);
		double b = Math.max(preciseBottom(), bottom);
		return applyBounds(l, t, r - l, b - t);
	}

	public Rectangle union(Rectangle r) {
		return unionEdges(r.preciseX(), r.preciseY(), r.preciseRight(), r.preciseBottom());
	}

	public Rectangle getUnion(Rectangle r) {
		return getCopy().union(r);
	}

	/** Grows so that the cell of the given point is included. */
	public Rectangle union(int px, int py) {
		return union((double) px, (double) py);
	}

	/** Grows so that the point is included; here its whole cell. */
	public Rectangle union(double px, double py) {
		return unionEdges(px, py, px + 1, py + 1);
	}

	public Rectangle union(Point p) {
		return union(p.preciseX(), p.preciseY());
	}

	/** Grows to at least the given size, keeping the location. */
	public Rectangle union(Dimension d) {
		return applyBounds(preciseX(), preciseY(), Math.max(preciseWidth(), d.preciseWidth()),
				Math.max(preciseHeight(), d.preciseHeight()));
	}

	public boolean isEmpty() {
		return preciseWidth() <= 0 || preciseHeight() <= 0;
	}

	public Rectangle crop(Insets i) {
		return applyBounds(preciseX() + i.left, preciseY() + i.top, preciseWidth() - i.getWidth(), preciseHeight() - i.getHeight());
	}

	public Rectangle getCropped(Insets i) {
		return getCopy().crop(i);
	}

	public Rectangle expand(Insets i) {
		return applyBounds(preciseX() - i.left, preciseY() - i.top, preciseWidth() + i.getWidth(), preciseHeight() + i.getHeight());
	}

	public Rectangle getExpanded(Insets i) {
		return getCopy().expand(i);
	}

	/** Moves every edge outwards by h horizontally and v vertically. */
	public Rectangle expand(double h, double v) {
		return applyBounds(preciseX() - h, preciseY() - v, preciseWidth() + 2 * h, preciseHeight() + 2 * v);
	}

	public Rectangle expand(int h, int v) {
		return expand((double) h, (double) v);
	}

	public Rectangle getExpanded(int h, int v) {
		return getCopy().expand(h, v);
	}

	public Rectangle getExpanded(double h, double v) {
		return getCopy().expand(h, v);
	}

	public Rectangle shrink(int h, int v) {
		return expand(-h, -v);
	}

	public Rectangle shrink(double h, double v) {
		return expand(-h, -v);
	}

	public Rectangle getShrinked(int h, int v) {
		return getCopy().shrink(h, v);
	}

	public Rectangle resize(double dw, double dh) {
		return applyBounds(preciseX(), preciseY(), preciseWidth() + dw, preciseHeight() + dh);
	}

	public Rectangle resize(int dw, int dh) {
		return resize((double) dw, (double) dh);
	}

	public Rectangle resize(Dimension d) {
		return resize(d.preciseWidth(), d.preciseHeight());
	}

	public Rectangle getResized(int dw, int dh) {
		return getCopy().resize(dw, dh);
	}

	public Rectangle getResized(double dw, double dh) {
		return getCopy().resize(dw, dh);
	}

	public Rectangle getResized(Dimension d) {
		return getCopy().resize(d);
	}

	public Rectangle translate(double dx, double dy) {
		return applyBounds(preciseX() + dx, preciseY() + dy, preciseWidth(), preciseHeight());
	}

	public Rectangle translate(int dx, int dy) {
		return translate((double) dx, (double) dy);
	}

	public Rectangle translate(Point p) {
		return translate(p.preciseX(), p.preciseY());
	}

	public Rectangle getTranslated(int dx, int dy) {
		return getCopy().translate(dx, dy);
	}

	public Rectangle getTranslated(double dx, double dy) {
		return getCopy().translate(dx, dy);
	}

	public Rectangle getTranslated(Point p) {
		return getCopy().translate(p);
	}

	public Rectangle scale(double factor) {
		return scale(factor, factor);
	}

	/** Scales the location and the size about the origin. */
	public Rectangle scale(double xFactor, double yFactor) {
		return applyBounds(preciseX() * xFactor, preciseY() * yFactor, preciseWidth() * xFactor, preciseHeight() * yFactor);
	}

	public Rectangle getScaled(double factor) {
		return getCopy().scale(factor);
	}

	public Rectangle transpose() {
		return applyBounds(preciseY(), preciseX(), preciseHeight(), preciseWidth());
	}

	public Rectangle getTransposed() {
		return getCopy().transpose();
	}

	/**
	 * Where the point lies outside: a combination of NORTH, SOUTH, EAST and WEST, or NONE when
	 * this rectangle contains it.
	 */
	public int getPosition(Point p) {
		if (contains(p))
			return PositionConstants.NONE;
		int result = PositionConstants.NONE;
		if (p.preciseX() < preciseX())
			result |= PositionConstants.WEST;
		else if (p.preciseX() >= preciseRight())
			result |= PositionConstants.EAST;
		if (p.preciseY() < preciseY())
			result |= PositionConstants.NORTH;
		else if (p.preciseY() >= preciseBottom())
			result |= PositionConstants.SOUTH;
		return result;
	}

	@Override
	public void performScale(double factor) {
		scale(factor);
	}

	@Override
	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}

	public Rectangle getCopy() {
		return new Rectangle(x, y, width, height);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Rectangle))
			return false;
		Rectangle r = (Rectangle) o;
		return r.preciseX() == preciseX() && r.preciseY() == preciseY()
				&& r.preciseWidth() == preciseWidth() && r.preciseHeight() == preciseHeight();
	}

	@Override
	public int hashCode() {
		int h = Double.hashCode(preciseX());
		h = h * 31 + Double.hashCode(preciseY());
		h = h * 31 + Double.hashCode(preciseWidth());
		return h * 31 + Double.hashCode(preciseHeight());
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + preciseX() + ", " + preciseY() + ", " + preciseWidth() + ", "
				+ preciseHeight() + ")";
	}
}
