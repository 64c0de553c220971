package com.miremex.engine.internal.presentation;

/**
 * Bounds of the canvas seen from inside a shape
 */
public final class BoundsUtils {

	private BoundsUtils() {
	}

	/**
	 * Replaces the bounds by the box, in the local coordinates of a shape at (x, y) with the
	 * given scale and rotation (radians), that holds the bounds
	 */
	public static void transformToLocal(CanvasBounds bounds, double x, double y, double scaleX, double scaleY, double rotation) {
		double[] cx = { bounds.x, bounds.x + bounds.width, bounds.x, bounds.x + bounds.width };
		double[] cy = { bounds.y, bounds.y, bounds.y + bounds.height, bounds.y + bounds.height };
		double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < 4; i++) {
			double lx = PresentationUtils.toLocalX(cx[i], cy[i], x, y, rotation, scaleX);
			double ly = PresentationUtils.toLocalY(cx[i], cy[i], x, y, rotation, scaleY);
			minX = Math.min(minX, lx);
			maxX = Math.max(maxX, lx);
			minY = Math.min(minY, ly);
			maxY = Math.max(maxY, ly);
		}
		bounds.x = minX;
		bounds.y = minY;
		bounds.width = maxX - minX;
		bounds.height = maxY - minY;
	}
}
