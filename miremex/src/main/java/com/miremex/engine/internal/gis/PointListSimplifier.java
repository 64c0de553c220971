package com.miremex.engine.internal.gis;

import com.miremex.engine.internal.GeoMath;

import java.util.ArrayList;
import java.util.List;

/**
 * Simplifies a line of geographic points (latitude, longitude pairs) by the Douglas-Peucker
 * method: points nearer than the tolerance (meters) to the simplified line are left out. The
 * first and last points stay.
 */
public final class PointListSimplifier {

	private static final PointListSimplifier INSTANCE = new PointListSimplifier();

	private PointListSimplifier() {
	}

	public static PointListSimplifier getInstance() {
		return INSTANCE;
	}

	/**
	 * @param points      latitude, longitude pairs
	 * @param tolerance   meters
	 * @param keptIndices when not null, receives the indices of the points kept
	 * @return the pairs of the points kept
	 */
	public double[] simplify(double[] points, double tolerance, List<Integer> keptIndices) {
		int n = points.length / 2;
		boolean[] keep = new boolean[n];
		if (n > 0) {
			keep[0] = keep[n - 1] = true;
			if (n > 2)
				mark(points, 0, n - 1, tolerance, keep);
		}
		List<Integer> kept = new ArrayList<>();
		for (int i = 0; i < n; i++)
			if (keep[i])
				kept.add(i);
		if (keptIndices != null)
			keptIndices.addAll(kept);
		double[] r = new double[2 * kept.size()];
		for (int i = 0; i < kept.size(); i++) {
			r[2 * i] = points[2 * kept.get(i)];
			r[2 * i + 1] = points[2 * kept.get(i) + 1];
		}
		return r;
	}

	private static void mark(double[] p, int first, int last, double tolerance, boolean[] keep) {
		// iterative, so long lines do not exhaust the stack
		int[] stack = new int[2 * (last - first + 1)];
		int top = 0;
		stack[top++] = first;
		stack[top++] = last;
		while (top > 0) {
			int b = stack[--top], a = stack[--top];
			double max = -1;
			int index = -1;
			for (int i = a + 1; i < b; i++) {
				double d = distanceToSegment(p, i, a, b);
				if (d > max) {
					max = d;
					index = i;
				}
			}
			if (index >= 0 && max > tolerance) {
				keep[index] = true;
				stack[top++] = a;
				stack[top++] = index;
				stack[top++] = index;
				stack[top++] = b;
			}
		}
	}

	/**
	 * Distance in meters from point i to the segment (a, b), in the local equirectangular
	 * projection at point i
	 */
	private static double distanceToSegment(double[] p, int i, int a, int b) {
		double lat = p[2 * i], lon = p[2 * i + 1];
		double k = Math.cos(Math.toRadians(lat));
		double ax = GeoMath.wrapValue(p[2 * a + 1] - lon, 360) * k, ay = p[2 * a] - lat;
		double bx = GeoMath.wrapValue(p[2 * b + 1] - lon, 360) * k, by = p[2 * b] - lat;
		double dx = bx - ax, dy = by - ay;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
		double cx = ax + t * dx, cy = ay + t * dy;
		return Math.toRadians(Math.hypot(cx, cy)) * GeoMath.EARTH_RADIUS;
	}
}
