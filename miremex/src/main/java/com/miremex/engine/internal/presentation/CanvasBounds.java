package com.miremex.engine.internal.presentation;

import com.miremex.engine.presentation.INavigationPoint;

/**
 * The rectangle of the canvas that the viewer sees, in the coordinates of the presentation:
 * shapes outside it need not be drawn in the frame.
 */
public final class CanvasBounds {

	public double x;
	public double y;
	public double width;
	public double height;

	public CanvasBounds(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * The bounds seen from the navigation point: its rectangle
	 */
	public static CanvasBounds fromNavigationPoint(INavigationPoint point) {
		return new CanvasBounds(point.getX(), point.getY(), point.getWidth(), point.getHeight());
	}

	public boolean contains(double px, double py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}

	public CanvasBounds copy() {
		return new CanvasBounds(x, y, width, height);
	}

	public double getMinX() { return Math.min(x, x + width); }

	public double getMinY() { return Math.min(y, y + height); }

	public double getMaxX() { return Math.max(x, x + width); }

	public double getMaxY() { return Math.max(y, y + height); }

	/** True when the circle of radius r around (cx, cy) shares any point with these bounds. */
	public boolean intersectsCircle(double cx, double cy, double r) {
		double dx = cx - Math.max(getMinX(), Math.min(cx, getMaxX()));
		double dy = cy - Math.max(getMinY(), Math.min(cy, getMaxY()));
		return dx * dx + dy * dy <= r * r;
	}

	/** True when the axis-aligned box from (x1, y1) to (x2, y2) shares any point with these bounds. */
	public boolean intersects(double x1, double y1, double x2, double y2) {
		return Math.min(x1, x2) <= getMaxX() && Math.max(x1, x2) >= getMinX()
			&& Math.min(y1, y2) <= getMaxY() && Math.max(y1, y2) >= getMinY();
	}
}
