package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;

/**
 * Measures of a polyline given by its points.
 */
public class PolylineUtils {

	private PolylineUtils() {
	}

	/**
	 * @return the length of the polyline: the sum of the distances between consecutive points, 0
	 *         for fewer than two points
	 */
	public static double getLength(OMPointList<? extends OMPoint2D> points) {
		double length = 0;
		for (int i = 1; i < points.size(); i++) {
			OMPoint2D from = points.get(i - 1);
			OMPoint2D to = points.get(i);
			length += Math.hypot(to.getX() - from.getX(), to.getY() - from.getY());
		}
		return length;
	}
}
