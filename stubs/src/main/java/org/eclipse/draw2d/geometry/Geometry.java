/*
 * Stand-in for Draw2D's org.eclipse.draw2d.geometry.Geometry: static geometry tests. The served
 * Draw2D 3.2.100 jar has only linesIntersect; this program also calls polygonContainsPoint.
 */
package org.eclipse.draw2d.geometry;

/** Static tests on segments, polylines and polygons. */
public class Geometry {

	/** The sign of the cross product (b - a) x (c - a): which side of line a-b point c lies on. */
	private static int orientation(long ax, long ay, long bx, long by, long cx, long cy) {
		return Long.signum((bx - ax) * (cy - ay) - (by - ay) * (cx - ax));
	}

	private static boolean between(long a, long b, long v) {
		return v >= Math.min(a, b) && v <= Math.max(a, b);
	}

	/** True when the closed segments (ux1,uy1)-(ux2,uy2) and (vx1,vy1)-(vx2,vy2) share a point. */
	public static boolean linesIntersect(int ux1, int uy1, int ux2, int uy2, int vx1, int vy1, int vx2, int vy2) {
		int o1 = orientation(ux1, uy1, ux2, uy2, vx1, vy1);
		int o2 = orientation(ux1, uy1, ux2, uy2, vx2, vy2);
		int o3 = orientation(vx1, vy1, vx2, vy2, ux1, uy1);
		int o4 = orientation(vx1, vy1, vx2, vy2, ux2, uy2);
		if (o1 != o2 && o3 != o4 && o1 * o2 <= 0 && o3 * o4 <= 0)
			return true;
		// collinear cases: an end of one segment lying on the other
		return o1 == 0 && between(ux1, ux2, vx1) && between(uy1, uy2, vy1)
				|| o2 == 0 && between(ux1, ux2, vx2) && between(uy1, uy2, vy2)
				|| o3 == 0 && between(vx1, vx2, ux1) && between(vy1, vy2, uy1)
				|| o4 == 0 && between(vx1, vx2, ux2) && between(vy1, vy2, uy2);
	}

	/** The distance from (px,py) to the closed segment (x1,y1)-(x2,y2). */
	public static double distanceToSegment(double x1, double y1, double x2, double y2, double px, double py) {
		double dx = x2 - x1, dy = y2 - y1;
		double lengthSquared = dx * dx + dy * dy;
		double t = lengthSquared == 0 ? 0 : ((px - x1) * dx + (py - y1) * dy) / lengthSquared;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
	}

	/**
	 * Whether the polygon closed from the points holds (x,y), by counting the edges that a ray to
	 * the right crosses. Points on an edge count as inside.
	 */
	public static boolean polygonContainsPoint(PointList points, int x, int y) {
		int[] c = points.toIntArray();
		int n = c.length / 2;
		boolean inside = false;
		for (int i = 0, j = n - 1; i < n; j = i++) {
			int xi = c[i * 2], yi = c[i * 2 + 1], xj = c[j * 2], yj = c[j * 2 + 1];
			if (distanceToSegment(xi, yi, xj, yj, x, y) == 0)
				return true;
			if ((yi > y) != (yj > y) && x < xj + (double) (y - yj) * (xi - xj) / (yi - yj))
				inside = !inside;
		}
		return inside;
	}

	/** Whether (x,y) lies within tolerance of a segment of the open polyline. */
	public static boolean polylineContainsPoint(PointList points, int x, int y, int tolerance) {
		int[] c = points.toIntArray();
		if (c.length == 2)
			return Math.hypot(c[0] - x, c[1] - y) <= tolerance;
		for (int i = 0; i + 3 < c.length; i += 2)
			if (distanceToSegment(c[i], c[i + 1], c[i + 2], c[i + 3], x, y) <= tolerance)
				return true;
		return false;
	}
}
