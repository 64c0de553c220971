package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * Plane geometry of the markup that the converters build from points.
 */
public class MathUtils {

	private MathUtils() {
	}

	/**
	 * Places the element at the top left corner of the points' bounds and makes the points
	 * relative to it, as a markup element keeps them.
	 */
	public static void fitToPoints(OMAbstractGraphicalElement element, GPointList<?> points) {
		GRectangle bounds = points.getBounds();
		element.setX(bounds.x);
		element.setY(bounds.y);
		points.translate(-bounds.x, -bounds.y);
	}

	public static double distance(OMPoint a, OMPoint b) {
		return Math.hypot(b.preciseX() - a.preciseX(), b.preciseY() - a.preciseY());
	}

	/**
	 * @return whether the points are no farther apart than the tolerance
	 */
	public static boolean isNear(OMPoint a, OMPoint b, double tolerance) {
		return distance(a, b) <= tolerance;
	}
}
