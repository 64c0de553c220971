/*
 * Stand-in for OpenMap's com.bbn.openmap.geo.Geo (OpenMap is not served by a registry): a point on
 * the unit sphere held as a 3D vector, with the vector operations this program calls. Latitudes
 * given in degrees are taken as geographic (WGS84) and placed at their geocentric latitude.
 */
package com.bbn.openmap.geo;

public class Geo {

	/** WGS84 flattening. */
	public static final double FLATTENING = 1 / 298.257223563;

	private double x;
	private double y;
	private double z;

	public Geo() {
	}

	public Geo(Geo other) {
		initialize(other);
	}

	/**
	 * The geocentric latitude, in radians, of the geographic latitude in radians: the angle at the
	 * earth's centre to the point on the WGS84 ellipsoid.
	 */
	public static double geocentricLatitude(double geographicLatitude) {
		double ratio = (1 - FLATTENING) * (1 - FLATTENING);
		return Math.atan(ratio * Math.tan(geographicLatitude));
	}

	/** Sets this vector to the point at the geographic latitude and longitude in degrees. */
	public Geo initialize(double lat, double lon) {
		double phi = geocentricLatitude(Math.toRadians(lat));
		double lambda = Math.toRadians(lon);
		x = Math.cos(phi) * Math.cos(lambda);
		y = Math.cos(phi) * Math.sin(lambda);
		z = Math.sin(phi);
		return this;
	}

	public Geo initialize(Geo other) {
		x = other.x;
		y = other.y;
		z = other.z;
		return this;
	}

	/** Writes the cross product this x other into ret and returns ret. */
	public Geo cross(Geo other, Geo ret) {
		double cx = y * other.z - z * other.y;
		double cy = z * other.x - x * other.z;
		double cz = x * other.y - y * other.x;
		ret.x = cx;
		ret.y = cy;
		ret.z = cz;
		return ret;
	}

	public double dot(Geo other) {
		return x * other.x + y * other.y + z * other.z;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Geo)) {
			return false;
		}
		Geo other = (Geo) obj;
		return x == other.x && y == other.y && z == other.z;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
	}
}
