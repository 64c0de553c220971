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
	 * Whether the point lies within tolerance of the cubic Bezier chain of the curve at (x, y),
	 * scaled and rotated around (x, y). The chain holds the points x + bx[3k] with the control
	 * points 3k + 1 and 3k + 2 between them; each segment is tested as a polyline of 16 steps.
	 */
	public static boolean isInsideCurve(HitPoint point, double x, double y, double[] bx, double[] by,
			double rotation, double scaleX, double scaleY) {
		double[] local = toLocal(point.x, point.y, x, y, rotation, scaleX, scaleY);
		double scale = Math.max(Math.abs(scaleX), Math.abs(scaleY));
		double tol = point.tolerance / (scale == 0 ? 1 : scale);
		double px = local[0] - x, py = local[1] - y;
		for (int i = 0; i + 3 < Math.min(bx.length, by.length); i += 3) {
			double prevX = bx[i], prevY = by[i];
			for (int step = 1; step <= CURVE_STEPS; step++) {
				double t = step / (double) CURVE_STEPS, u = 1 - t;
				double a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
				double cx = a * bx[i] + b * bx[i + 1] + c * bx[i + 2] + d * bx[i + 3];
				double cy = a * by[i] + b * by[i + 1] + c * by[i + 2] + d * by[i + 3];
				if (segmentDistance(px, py, prevX, prevY, cx, cy) <= tol) {
					return true;
				}
				prevX = cx;
				prevY = cy;
			}
		}
		return false;
	}

	private static final int CURVE_STEPS = 16;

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
