package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.IXY;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Numbers and points of the material handling markup in the editor's geometry.
 */
public final class MaterialGeometry {

	private MaterialGeometry() {
	}

	/** The location of the element. */
	public static PrecisionPoint location(IXY element) {
		return new PrecisionPoint(element.getX(), element.getY());
	}

	/** Whether the value lies within the tolerance of 0. */
	public static boolean isNearZero(double value, double tolerance) {
		return Math.abs(value) <= tolerance;
	}

	/** The value brought into min to max. */
	public static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/** Moves the point by the distance along the direction (of any length). */
	public static PrecisionPoint moveAlong(PrecisionPoint point, Vector direction, double distance) {
		double length = direction.getLength();
		if (length > 0) {
			point.setPreciseLocation(point.preciseX() + direction.x / length * distance, point.preciseY() + direction.y / length * distance);
		}
		return point;
	}
}
