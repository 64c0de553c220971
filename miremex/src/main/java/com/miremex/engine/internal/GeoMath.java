package com.miremex.engine.internal;

import com.miremex.engine.Point;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * Geographic computations on the sphere: Mercator ordinates, great circle paths, nearest points.
 * Latitudes and longitudes are in degrees; azimuths in radians clockwise from north.
 */
public final class GeoMath {

	/** Mean radius of the earth, meters */
	public static final double EARTH_RADIUS = 6371008.8;

	private GeoMath() {
	}

	/**
	 * Mercator ordinate of the latitude, in degrees of the equator
	 */
	public static double mercatorY(double latitude) {
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
	}

	public static double latitudeFromMercatorY(double y) {
		return Math.toDegrees(2 * Math.atan(Math.exp(Math.toRadians(y))) - Math.PI / 2);
	}

	/**
	 * @return the value moved by whole periods into [-period/2, period/2)
	 */
	public static double wrapValue(double value, double period) {
		return value - period * Math.floor(value / period + 0.5);
	}

	/**
	 * Rotation of the engine (radians clockwise from the x axis, which points east on a map) of
	 * the azimuth (radians clockwise from north)
	 */
	public static double toRotation(double azimuth) {
		return azimuth - Math.PI / 2;
	}

	/**
	 * @return the angle at the centre of the earth of an arc of the given length
	 */
	public static double metersToAngle(double meters) {
		return meters / EARTH_RADIUS;
	}

	/**
	 * The point at the fraction of the great circle path from start to end
	 *
	 * @return x longitude, y latitude
	 */
	public static Point2D interpolate(double startLat, double startLon, double endLat, double endLon, double fraction) {
		double f1 = Math.toRadians(startLat), l1 = Math.toRadians(startLon);
		double f2 = Math.toRadians(endLat), l2 = Math.toRadians(endLon);
		double d = centralAngle(f1, l1, f2, l2);
		if (d == 0)
			return new Point2D.Double(startLon, startLat);
		double a = Math.sin((1 - fraction) * d) / Math.sin(d);
		double b = Math.sin(fraction * d) / Math.sin(d);
		double x = a * Math.cos(f1) * Math.cos(l1) + b * Math.cos(f2) * Math.cos(l2);
		double y = a * Math.cos(f1) * Math.sin(l1) + b * Math.cos(f2) * Math.sin(l2);
		double z = a * Math.sin(f1) + b * Math.sin(f2);
		return new Point2D.Double(Math.toDegrees(Math.atan2(y, x)), Math.toDegrees(Math.atan2(z, Math.hypot(x, y))));
	}

	private static double centralAngle(double f1, double l1, double f2, double l2) {
		double s = Math.sin((f2 - f1) / 2), t = Math.sin((l2 - l1) / 2);
		return 2 * Math.asin(Math.min(1, Math.sqrt(s * s + Math.cos(f1) * Math.cos(f2) * t * t)));
	}

	/**
	 * The point of the segment nearest to (lat, lon), found in the plane of the local
	 * equirectangular projection at the point
	 *
	 * @param result the point to write into, or null for a new one
	 */
	public static Point nearestPointOnSegment(Point result, double startLat, double startLon, double endLat, double endLon, double lat, double lon) {
		if (result == null)
			result = new Point();
		double k = Math.cos(Math.toRadians(lat));
		double ax = wrapValue(startLon - lon, 360) * k, ay = startLat - lat;
		double bx = wrapValue(endLon - lon, 360) * k, by = endLat - lat;
		double dx = bx - ax, dy = by - ay;
		double len2 = dx * dx + dy * dy;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
		result.setLocation(startLat + t * (endLat - startLat), startLon + t * wrapValue(endLon - startLon, 360));
		return result;
	}

	/**
	 * Points of the great circle through a segment
	 */
	public static final class Projector implements Serializable {

		private static final long serialVersionUID = 3196054823311962052L;

		private final double startLat, startLon;

		public Projector(double startLat, double startLon, double endLat, double endLon) {
			this.startLat = Math.toRadians(startLat);
			this.startLon = Math.toRadians(startLon);
		}

		/**
		 * Writes into pos (latitude, longitude) the point at the angular distance from the start
		 * in the direction of the azimuth
		 */
		public void locateAtDistance(double angle, double azimuth, Point pos) {
			double lat = Math.asin(Math.sin(startLat) * Math.cos(angle) + Math.cos(startLat) * Math.sin(angle) * Math.cos(azimuth));
			double lon = startLon + Math.atan2(Math.sin(azimuth) * Math.sin(angle) * Math.cos(startLat),
					Math.cos(angle) - Math.sin(startLat) * Math.sin(lat));
			pos.setLocation(Math.toDegrees(lat), wrapValue(Math.toDegrees(lon), 360));
		}

		/**
		 * The crossing of the segment with the ray from (lat, lon) through (lat1, lon1), in the
		 * plane of the local equirectangular projection at the ray start
		 *
		 * @return the squared distance from the ray start to the crossing (degrees of the
		 *         projection), or -1 when the ray misses the segment
		 */
		public double nearestPointOnRay(double sLat, double sLon, double eLat, double eLon, double lat, double lon, double lat1, double lon1, Point pos) {
			double k = Math.cos(Math.toRadians(lat));
			double ax = wrapValue(sLon - lon, 360) * k, ay = sLat - lat;
			double bx = wrapValue(eLon - lon, 360) * k, by = eLat - lat;
			double rx = wrapValue(lon1 - lon, 360) * k, ry = lat1 - lat;
			double sx = bx - ax, sy = by - ay;
			double den = rx * sy - ry * sx;
			if (den == 0)
				return -1;
			double t = (ax * sy - ay * sx) / den; // along the ray
			double u = (ax * ry - ay * rx) / den; // along the segment
			if (t < 0 || u < 0 || u > 1)
				return -1;
			if (pos != null)
				pos.setLocation(sLat + u * (eLat - sLat), sLon + u * wrapValue(eLon - sLon, 360));
			double cx = t * rx, cy = t * ry;
			return cx * cx + cy * cy;
		}
	}
}
