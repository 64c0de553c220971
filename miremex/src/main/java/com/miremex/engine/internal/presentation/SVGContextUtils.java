package com.miremex.engine.internal.presentation;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Geometry steps on an {@link SVGContext}: applying a shape's transform and testing a shape's
 * rectangle against the frame.
 */
public final class SVGContextUtils {

	private SVGContextUtils() {
	}

	/** Appends the translation to (x, y), the rotation (radians) and the scale of a shape, in this order. */
	public static void transform(SVGContext context, double x, double y, double scaleX, double scaleY, double rotation) {
		AffineTransform t = context.getTransform();
		t.translate(x, y);
		t.rotate(rotation);
		t.scale(scaleX, scaleY);
	}

	/**
	 * Whether the rectangle (x, y, width, height), scaled and rotated around (x, y), can be seen
	 * in the frame of the context. A frame of null shows the whole canvas.
	 */
	public static boolean addRectangle(SVGContext context, double x, double y, double width, double height,
			double rotation, double scaleX, double scaleY) {
		CanvasBounds frame = context.getFrame();
		if (frame == null) {
			return true;
		}
		AffineTransform t = new AffineTransform(context.getTransform());
		t.translate(x, y);
		t.rotate(rotation);
		t.scale(scaleX, scaleY);
		Rectangle2D r = t.createTransformedShape(new Rectangle2D.Double(Math.min(0, width), Math.min(0, height),
				Math.abs(width), Math.abs(height))).getBounds2D();
		return frame.intersects(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
	}

	/**
	 * Whether the points (x + xs[i], y + ys[i]) of a polyline, scaled and rotated around (x, y),
	 * can be seen in the frame of the context: the test uses their bounding box.
	 */
	public static boolean addPoints(SVGContext context, double x, double y, double[] xs, double[] ys,
			double rotation, double scaleX, double scaleY) {
		int n = Math.min(xs.length, ys.length);
		if (n == 0) {
			return false;
		}
		double minX = xs[0], maxX = xs[0], minY = ys[0], maxY = ys[0];
		for (int i = 1; i < n; i++) {
			minX = Math.min(minX, xs[i]);
			maxX = Math.max(maxX, xs[i]);
			minY = Math.min(minY, ys[i]);
			maxY = Math.max(maxY, ys[i]);
		}
		AffineTransform t = new AffineTransform();
		t.translate(x, y);
		t.rotate(rotation);
		t.scale(scaleX, scaleY);
		Rectangle2D r = t.createTransformedShape(new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY)).getBounds2D();
		return addRectangle(context, r.getX(), r.getY(), r.getWidth(), r.getHeight(), 0, 1, 1);
	}
}
