package com.miremex.objectmodel.elements.geometry;

/** Static tests on the object model's point lists. */
public class GGeometry {

	private GGeometry() {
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
	public static boolean polygonContainsPoint(OMPointList<?> points, double x, double y) {
		int n = points.size();
		boolean inside = false;
		GPrecisionPoint a = new GPrecisionPoint(), b = new GPrecisionPoint();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			points.get(a, i);
			points.get(b, j);
			if (distanceToSegment(a.getX(), a.getY(), b.getX(), b.getY(), x, y) == 0)
				return true;
			if ((a.getY() > y) != (b.getY() > y) && x < b.getX() + (y - b.getY()) * (a.getX() - b.getX()) / (a.getY() - b.getY()))
				inside = !inside;
		}
		return inside;
	}

	/** Whether (x,y) lies within tolerance of a segment of the open polyline. */
	public static boolean polylineContainsPoint(OMPointList<?> points, double x, double y, double tolerance) {
		GPrecisionPoint a = new GPrecisionPoint(), b = new GPrecisionPoint();
		if (points.size() == 1)
			return points.get(a, 0).getDistance(new GPrecisionPoint(x, y)) <= tolerance;
		for (int i = 0; i + 1 < points.size(); i++) {
			points.get(a, i);
			points.get(b, i + 1);
			if (distanceToSegment(a.getX(), a.getY(), b.getX(), b.getY(), x, y) <= tolerance)
				return true;
		}
		return false;
	}
}
