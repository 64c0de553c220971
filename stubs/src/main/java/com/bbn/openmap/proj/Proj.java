/*
 * Stand-in for OpenMap's com.bbn.openmap.proj.Proj (OpenMap is not served by a registry): the
 * state a projection keeps (centre, scale, view size) and the setters this program calls. The scale
 * is kept between getMinScale() and getMaxScale().
 */
package com.bbn.openmap.proj;

import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.geom.Point2D;

public abstract class Proj implements Projection, Cloneable {

	/** Mean earth radius in metres. */
	public static final double EARTH_RADIUS = 6378137.0;
	/** Screen pixels in a metre of the view: the map scale relates view metres to ground metres. */
	public static final double PIXELS_PER_METER = 3272.0;

	protected double centerLat;
	protected double centerLon;
	protected float scale;
	protected int width;
	protected int height;

	protected Proj(LatLonPoint center, float scale, int width, int height) {
		this.centerLat = center.getLatitude();
		this.centerLon = center.getLongitude();
		this.width = width;
		this.height = height;
		setScale(scale);
	}

	public void setCenter(double lat, double lon) {
		this.centerLat = lat;
		this.centerLon = lon;
	}

	public LatLonPoint getCenter() {
		return new LatLonPoint.Double(centerLat, centerLon);
	}

	/** Sets the scale, brought into [getMinScale(), getMaxScale()]; NaN gives the largest. */
	public void setScale(float scale) {
		float min = getMinScale();
		float max = getMaxScale();
		this.scale = java.lang.Float.isNaN(scale) ? max : Math.max(min, Math.min(max, scale));
	}

	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public float getMinScale() {
		return 1f;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public Point2D forward(double lat, double lon) {
		return forward(lat, lon, new Point2D.Double());
	}

	@Override
	public Point2D inverse(double x, double y) {
		return inverse(x, y, new LatLonPoint.Double());
	}

	@Override
	public <T extends Point2D> T inverse(Point2D point, T ret) {
		return inverse(point.getX(), point.getY(), ret);
	}

	public Proj makeClone() {
		try {
			return (Proj) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
