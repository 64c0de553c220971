/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.Mercator (OpenMap is not served by a registry): the
 * spherical Mercator projection. At scale s a ground metre is PIXELS_PER_METER / s pixels; the
 * centre of the projection is the centre of the view, and y grows southward.
 */
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

public class Mercator extends Proj {

	/** Latitudes are kept inside this limit, where the projection stays finite. */
	public static final double MAX_LATITUDE = 85.05112878;

	public Mercator(LatLonPoint center, float scale, int width, int height) {
		super(center, scale, width, height);
	}

	/** Pixels per radian of longitude at the current scale. */
	private double pixelRadius() {
		return EARTH_RADIUS * PIXELS_PER_METER / scale;
	}

	private static double mercatorY(double latDegrees) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latDegrees)));
		return Math.log(Math.tan(Math.PI / 4 + lat / 2));
	}

	/** The longitude difference in radians brought into [-pi, pi). */
	private static double wrap(double radians) {
		double r = (radians + Math.PI) % (2 * Math.PI);
		return (r < 0 ? r + 2 * Math.PI : r) - Math.PI;
	}

	@Override
	public <T extends Point2D> T forward(double lat, double lon, T ret) {
		double r = pixelRadius();
		double x = width / 2.0 + r * wrap(Math.toRadians(lon - centerLon));
		double y = height / 2.0 - r * (mercatorY(lat) - mercatorY(centerLat));
		ret.setLocation(x, y);
		return ret;
	}

	@Override
	public <T extends Point2D> T inverse(double x, double y, T ret) {
		double r = pixelRadius();
		double lon = centerLon + Math.toDegrees((x - width / 2.0) / r);
		lon = Math.toDegrees(wrap(Math.toRadians(lon)));
		double m = mercatorY(centerLat) + (height / 2.0 - y) / r;
		double lat = Math.toDegrees(2 * Math.atan(Math.exp(m)) - Math.PI / 2);
		if (ret instanceof LatLonPoint) {
			((LatLonPoint) ret).setLatLon(lat, lon);
		} else {
			ret.setLocation(lon, lat);
		}
		return ret;
	}

	/** The scale at which the world's width (the full circle of longitude) fills the view. */
	@Override
	public float getMaxScale() {
		int size = Math.max(1, width);
		return (float) (2 * Math.PI * EARTH_RADIUS * PIXELS_PER_METER / size);
	}
}
