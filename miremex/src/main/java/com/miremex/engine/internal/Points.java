package com.miremex.engine.internal;

import com.miremex.engine.Point;

/**
 * Conversions of geographic points (x latitude, y longitude)
 */
public final class Points {

	private Points() {
	}

	/**
	 * @return latitude and longitude of each point, one after the other
	 */
	public static double[] toLatLonArray(Point... points) {
		double[] a = new double[2 * points.length];
		for (int i = 0; i < points.length; i++) {
			a[2 * i] = points[i].x;
			a[2 * i + 1] = points[i].y;
		}
		return a;
	}
}
