package com.miremex.engine.internal;

import com.miremex.engine.Point;

import java.awt.geom.Path2D;

/**
 * Plane geometry of the space markup: rotations of points, nearest points of segments,
 * polygons
 */
public final class GeometryUtils {

	private GeometryUtils() {
	}

	/**
	 * Rotates the points, in place, around (x0, y0) by the angle (radians, clockwise on the
	 * screen)
	 */
	public static void rotatePoints(double x0, double y0, Point[] points, double angle) {
		double cos = Math.cos(angle), sin = Math.sin(angle);
		for (Point p : points)
			rotate(x0, y0, p, sin, cos);
	}

	public static void rotatePoint(double x0, double y0, Point point, double angle) {
		rotate(x0, y0, point, Math.sin(angle), Math.cos(angle));
	}

	/**
	 * Rotates the point, in place, around (x0, y0) by the angle of the given sine and cosine
	 */
	public static void rotate(double x0, double y0, Point p, double sin, double cos) {
		double dx = p.x - x0, dy = p.y - y0;
		p.x = x0 + dx * cos - dy * sin;
		p.y = y0 + dx * sin + dy * cos;
	}

	/**
	 * The point of the segment (x1, y1) - (x2, y2) nearest to (x, y)
	 *
	 * @param result the point to write into, or null for a new one
	 */
	public static Point nearestOnSegment(Point result, double x1, double y1, double x2, double y2, double x, double y) {
		if (result == null)
			result = new Point();
		double dx = x2 - x1, dy = y2 - y1;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / len2));
		result.setLocation(x1 + t * dx, y1 + t * dy);
		return result;
	}

	/**
	 * Squared meters of a squared angle at the centre of the earth (radians squared)
	 */
	public static double toDistanceUnits(double angleSquared) {
		return angleSquared * GeoMath.EARTH_RADIUS * GeoMath.EARTH_RADIUS;
	}

	/**
	 * A polygon given by its vertices (x, y pairs), for point-in-polygon tests
	 */
	public static final class PolygonHelper {

		private final Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);

		public PolygonHelper(double[] points) {
			for (int i = 0; i + 1 < points.length; i += 2) {
				if (i == 0)
					path.moveTo(points[0], points[1]);
				else
					path.lineTo(points[i], points[i + 1]);
			}
			path.closePath();
		}

		public boolean contains(double x, double y) {
			return path.contains(x, y);
		}
	}
}
