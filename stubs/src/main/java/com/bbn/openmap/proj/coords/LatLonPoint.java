/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.coords.LatLonPoint (OpenMap is not served by a
 * registry): a geographic point in decimal degrees. As a Point2D, x is the longitude and y the
 * latitude.
 */
package com.bbn.openmap.proj.coords;

import java.awt.geom.Point2D;

public abstract class LatLonPoint extends Point2D {

	public abstract double getLatitude();

	public abstract double getLongitude();

	public abstract void setLatLon(double lat, double lon);

	@Override
	public double getX() {
		return getLongitude();
	}

	@Override
	public double getY() {
		return getLatitude();
	}

	@Override
	public void setLocation(double x, double y) {
		setLatLon(y, x);
	}

	/** A point held in doubles. */
	public static class Double extends LatLonPoint {
		private double lat;
		private double lon;

		public Double() {
		}

		public Double(double lat, double lon) {
			setLatLon(lat, lon);
		}

		@Override
		public double getLatitude() {
			return lat;
		}

		@Override
		public double getLongitude() {
			return lon;
		}

		@Override
		public void setLatLon(double lat, double lon) {
			this.lat = lat;
			this.lon = lon;
		}

		@Override
		public String toString() {
			return "LatLonPoint[lat=" + lat + ",lon=" + lon + "]";
		}
	}
}
