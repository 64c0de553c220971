package com.miremex.engine.internal.presentation;

/**
 * Geometry of shapes against the frame (the part of the space a view shows).
 */
public final class GeometryUtils {

	private GeometryUtils() {
	}

	/**
	 * Whether a rectangle, scaled and then rotated about its corner (x, y), may be seen in the
	 * frame: the bounding box of its corners intersects the frame.
	 *
	 * @param rotation the rotation in radians, clockwise
	 */
	public static boolean intersectsFrame(CanvasBounds frame, double x, double y, double width, double height,
			double rotation, double scaleX, double scaleY) {
		double w = width * scaleX;
		double h = height * scaleY;
		double cos = Math.cos(rotation);
		double sin = Math.sin(rotation);
		double minX = x, maxX = x, minY = y, maxY = y;
		double[][] corners = { { w, 0 }, { 0, h }, { w, h } };
		for (double[] c : corners) {
			double cx = x + c[0] * cos - c[1] * sin;
			double cy = y + c[0] * sin + c[1] * cos;
			minX = Math.min(minX, cx);
			maxX = Math.max(maxX, cx);
			minY = Math.min(minY, cy);
			maxY = Math.max(maxY, cy);
		}
		return frame.intersects(minX, minY, maxX, maxY);
	}
}
