package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;

/**
 * Plane geometry of the editor's points.
 */
public final class GeometryUtils {

	private GeometryUtils() {
	}

	/**
	 * @return the distance between the two points in the plane (z, where the points have it, is not counted)
	 */
	public static double getDistance(OMPoint2D a, OMPoint2D b) {
		return Math.hypot(b.getX() - a.getX(), b.getY() - a.getY());
	}
}
