/*
 * Stand-in for Draw2D's org.eclipse.draw2d.geometry.PrecisionRectangle: a rectangle that keeps
 * doubles (the served Draw2D 3.2.100 jar lacks preciseX(), setPreciseBounds(...) and the
 * four-double constructor).
 */
package org.eclipse.draw2d.geometry;

/**
 * A rectangle whose location and size are doubles; the inherited int fields hold them rounded.
 * Unlike an integer rectangle, it contains the points on its right and bottom edges, and growing
 * it by a point adds the point itself, not a cell.
 */
public class PrecisionRectangle extends Rectangle {

	static final long serialVersionUID = 1;

	private double preciseX;
	private double preciseY;
	private double preciseWidth;
	private double preciseHeight;

	public PrecisionRectangle() {
	}

	public PrecisionRectangle(Rectangle r) {
		this(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight());
	}

	public PrecisionRectangle(double x, double y, double width, double height) {
		setPreciseBounds(x, y, width, height);
	}

	/** Sets the int fields from the doubles; the right and bottom edges are rounded, not the size. */
	public void updateInts() {
		x = PrecisionPoint.toInt(preciseX);
		y = PrecisionPoint.toInt(preciseY);
		width = PrecisionPoint.toInt(preciseX + preciseWidth) - x;
		height = PrecisionPoint.toInt(preciseY + preciseHeight) - y;
	}

	/**
	 * Takes the int fields that a caller wrote directly (figures set bounds.x or bounds.height) as
	 * the new doubles; the doubles that they were rounded from are kept otherwise.
	 */
	private void updateDoubles() {
		if (x != PrecisionPoint.toInt(preciseX)) {
			preciseX = x;
		}
		if (y != PrecisionPoint.toInt(preciseY)) {
			preciseY = y;
		}
		if (width != PrecisionPoint.toInt(preciseX + preciseWidth) - x) {
			preciseWidth = width;
		}
		if (height != PrecisionPoint.toInt(preciseY + preciseHeight) - y) {
			preciseHeight = height;
		}
	}

	@Override
	Rectangle applyBounds(double x, double y, double width, double height) {
		return setPreciseBounds(x, y, width, height);
	}

	@Override
	Point point(double px, double py) {
		return new PrecisionPoint(px, py);
	}

	public PrecisionRectangle setPreciseBounds(double x, double y, double width, double height) {
		preciseX = x;
		preciseY = y;
		preciseWidth = width;
		preciseHeight = height;
		updateInts();
		return this;
	}

	public PrecisionRectangle setPreciseBounds(PrecisionRectangle r) {
		return setPreciseBounds(r.preciseX(), r.preciseY(), r.preciseWidth(), r.preciseHeight());
	}

	public PrecisionRectangle setPreciseX(double x) {
		return setPreciseBounds(x, preciseY(), preciseWidth(), preciseHeight());
	}

	public PrecisionRectangle setPreciseY(double y) {
		return setPreciseBounds(preciseX(), y, preciseWidth(), preciseHeight());
	}

	public PrecisionRectangle setPreciseWidth(double width) {
		return setPreciseBounds(preciseX(), preciseY(), width, preciseHeight());
	}

	public PrecisionRectangle setPreciseHeight(double height) {
		return setPreciseBounds(preciseX(), preciseY(), preciseWidth(), height);
	}

	public PrecisionRectangle setPreciseLocation(double x, double y) {
		return setPreciseBounds(x, y, preciseWidth(), preciseHeight());
	}

	public PrecisionRectangle setPreciseLocation(PrecisionPoint p) {
		return setPreciseLocation(p.preciseX(), p.preciseY());
	}

	public PrecisionRectangle setPreciseSize(double width, double height) {
		return setPreciseBounds(preciseX(), preciseY(), width, height);
	}

	public PrecisionRectangle setPreciseSize(PrecisionDimension d) {
		return setPreciseSize(d.preciseWidth(), d.preciseHeight());
	}

	public void setX(double x) {
		setPreciseX(x);
	}

	public void setY(double y) {
		setPreciseY(y);
	}

	public void setWidth(double width) {
		setPreciseWidth(width);
	}

	public void setHeight(double height) {
		setPreciseHeight(height);
	}

	@Override
	public double preciseX() {
		updateDoubles();
		return preciseX;
	}

	@Override
	public double preciseY() {
		updateDoubles();
		return preciseY;
	}

	@Override
	public double preciseWidth() {
		updateDoubles();
		return preciseWidth;
	}

	@Override
	public double preciseHeight() {
		updateDoubles();
		return preciseHeight;
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(preciseWidth(), preciseHeight());
	}

	/** Inclusive on all four edges. */
	@Override
	public boolean contains(double px, double py) {
		return px >= preciseX() && py >= preciseY() && px <= preciseRight() && py <= preciseBottom();
	}

	/** Grows so that the point itself is included. */
	@Override
	public Rectangle union(double px, double py) {
		double l = Math.min(preciseX(), px);
		double t = Math.min(preciseY(), py);
		double r = Math.max(preciseRight(), px);
		double b = Math.max(preciseBottom(), py);
		return setPreciseBounds(l, t, r - l, b - t);
	}

	/** Grows to include the rectangle at (x, y) of the given size. */
	public PrecisionRectangle union(double x, double y, double w, double h) {
		return union(new PrecisionRectangle(x, y, w, h));
	}

	public PrecisionRectangle union(PrecisionRectangle r) {
		return (PrecisionRectangle) union((Rectangle) r);
	}

	@Override
	public Rectangle getCopy() {
		return getPreciseCopy();
	}

	public PrecisionRectangle getPreciseCopy() {
		return new PrecisionRectangle(preciseX(), preciseY(), preciseWidth(), preciseHeight());
	}
}
