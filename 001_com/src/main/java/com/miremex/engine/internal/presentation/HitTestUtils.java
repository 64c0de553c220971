package com.miremex.engine.internal.presentation;

/**
 * Hit tests of a canvas point against shape geometry given by position, size, rotation and scale.
 */
public final class HitTestUtils {

	private HitTestUtils() {
	}

	/**
	 * Whether the point lies in the rectangle (x, y, width, height) that is scaled and then
	 * rotated by rotation radians around (x, y). Negative sizes are allowed.
	 */
	public static boolean isInsideRect(HitPoint point, double x, double y, double width, double height,
			double rotation, double scaleX, double scaleY) {
		double[] local = toLocal(point.x, point.y, x, y, rotation, scaleX, scaleY);
		double tx = point.tolerance / Math.abs(scaleX == 0 ? 1 : scaleX);
		double ty = point.tolerance / Math.abs(scaleY == 0 ? 1 : scaleY);
		double lx = local[0] - x, ly = local[1] - y;
		return lx >= Math.min(0, width) - tx && lx <= Math.max(0, width) + tx
			&& ly >= Math.min(0, height) - ty && ly <= Math.max(0, height) + ty;
	}

	/**
	 * Whether the point lies within tolerance of the polyline through the points (x + xs[i],
	 * y + ys[i]) of the curve at (x, y), scaled and rotated around (x, y).
	 */
	public static boolean isInsidePolyline(HitPoint point, double x, double y, double[] xs, double[] ys,
			double rotation, double scaleX, double scaleY) {
		double[] local = toLocal(point.x, point.y, x, y, rotation, scaleX, scaleY);
		double scale = Math.max(Math.abs(scaleX), Math.abs(scaleY));
		double tol = point.tolerance / (scale == 0 ? 1 : scale);
		double px = local[0] - x, py = local[1] - y;
		for (int i = 0; i + 1 < Math.min(xs.length, ys.length); i++) {
			if (segmentDistance(px, py, xs[i], ys[i], xs[i + 1], ys[i + 1]) <= tol) {
				return true;
			}
		}
		return false;
	}

	/** Undoes rotation and scale around (x, y): canvas point to the shape's own coordinates. */
	static double[] toLocal(double px, double py, double x, double y, double rotation, double scaleX, double scaleY) {
		double dx = px - x, dy = py - y;
		double cos = Math.cos(-rotation), sin = Math.sin(-rotation);
		double rx = dx * cos - dy * sin;
		double ry = dx * sin + dy * cos;
		return new double[] { x + (scaleX == 0 ? 0 : rx / scaleX), y + (scaleY == 0 ? 0 : ry / scaleY) };
	}

	static double segmentDistance(double px, double py, double x1, double y1, double x2, double y2) {
		double dx = x2 - x1, dy = y2 - y1;
		double len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / len));
		return Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
	}
}
