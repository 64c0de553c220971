package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;

/**
 * Geometry on the object model's own points: distance, coincidence and moving a point. A 3D point
 * counts its z only against another 3D point.
 */
public final class GeometryUtils {

	private GeometryUtils() {
	}

	public static double getDistance(OMPoint p1, OMPoint p2) {
		double dx = p2.preciseX() - p1.preciseX();
		double dy = p2.preciseY() - p1.preciseY();
		double dz = p1 instanceof OMPoint3D a && p2 instanceof OMPoint3D b ? b.getZ() - a.getZ() : 0;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * @return whether the two points stand at the same place
	 */
	public static boolean equals(OMPoint p1, OMPoint p2) {
		return getDistance(p1, p2) == 0;
	}

	/**
	 * Moves the point by the coordinates of the offset.
	 */
	public static void translate(OMPoint2D point, OMPoint offset) {
		point.setX(point.preciseX() + offset.preciseX());
		point.setY(point.preciseY() + offset.preciseY());
	}

	/**
	 * Puts the point where the other one stands.
	 */
	public static void setLocation(OMPoint2D point, OMPoint location) {
		point.setX(location.preciseX());
		point.setY(location.preciseY());
	}
}
