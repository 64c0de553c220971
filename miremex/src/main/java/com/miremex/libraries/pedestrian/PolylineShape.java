package com.miremex.libraries.pedestrian;

import com.miremex.engine.Point;

import java.io.Serializable;

/**
 * A polyline of a level in the level's coordinates: an open one for a target line, a closed one
 * (a polygon) for the outline of an area.
 */
final class PolylineShape implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Point[] points;
	private final boolean closed;

	PolylineShape(Point[] points, boolean closed) {
		this.points = points;
		this.closed = closed;
	}

	Point[] getPoints() {
		return points;
	}

	/** Whether the point lies inside a closed shape (even-odd rule); an open line contains no point. */
	boolean contains(double x, double y) {
		if (!closed)
			return false;
		boolean inside = false;
		for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
			Point a = points[i], b = points[j];
			if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x)
				inside = !inside;
		}
		return inside;
	}

	/** The distance from the point to the shape: 0 inside a closed shape, else to its nearest edge. */
	double distance(Point p) {
		if (contains(p.x, p.y))
			return 0;
		double best = Double.POSITIVE_INFINITY;
		int edges = closed ? points.length : points.length - 1;
		for (int i = 0; i < edges; i++) {
			Point c = SteeringForce.nearestOnSegment(p, points[i], points[(i + 1) % points.length]);
			best = Math.min(best, Math.hypot(p.x - c.x, p.y - c.y));
		}
		return best;
	}

	/** The enclosed area of a closed shape (shoelace formula), in squared level units; 0 for an open line. */
	double area() {
		if (!closed)
			return 0;
		double sum = 0;
		for (int i = 0, j = points.length - 1; i < points.length; j = i++)
			sum += (points[j].x + points[i].x) * (points[j].y - points[i].y);
		return Math.abs(sum) / 2;
	}

	/**
	 * A random point: inside a closed shape (tried within its bounds until one falls inside), or
	 * along an open line, uniform by length.
	 */
	Point randomPoint(PedSettings settings) {
		if (closed) {
			double minX = Double.POSITIVE_INFINITY, minY = minX, maxX = Double.NEGATIVE_INFINITY, maxY = maxX;
			for (Point p : points) {
				minX = Math.min(minX, p.x);
				minY = Math.min(minY, p.y);
				maxX = Math.max(maxX, p.x);
				maxY = Math.max(maxY, p.y);
			}
			for (int i = 0; i < 10000; i++) {
				double x = settings.uniform(minX, maxX), y = settings.uniform(minY, maxY);
				if (contains(x, y))
					return new Point(x, y);
			}
			return new Point(points[0].x, points[0].y);
		}
		double length = 0;
		for (int i = 1; i < points.length; i++)
			length += Math.hypot(points[i].x - points[i - 1].x, points[i].y - points[i - 1].y);
		double at = settings.uniform(0, length);
		for (int i = 1; i < points.length; i++) {
			Point a = points[i - 1], b = points[i];
			double part = Math.hypot(b.x - a.x, b.y - a.y);
			if (at <= part && part > 0)
				return new Point(a.x + (b.x - a.x) * at / part, a.y + (b.y - a.y) * at / part);
			at -= part;
		}
		Point last = points[points.length - 1];
		return new Point(last.x, last.y);
	}
}
