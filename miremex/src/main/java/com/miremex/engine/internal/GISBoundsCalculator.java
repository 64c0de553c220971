package com.miremex.engine.internal;

/**
 * The area that a GIS search looks in by default: the area that the map shows
 */
public final class GISBoundsCalculator {

	private static final double METERS_PER_DEGREE = Math.toRadians(GeoMath.EARTH_RADIUS);

	private GISBoundsCalculator() {
	}

	/**
	 * @param latitude       latitude of the centre of the map
	 * @param longitude      longitude of the centre of the map
	 * @param width          width of the map, pixels
	 * @param height         height of the map, pixels
	 * @param metersPerPixel scale of the map
	 * @return bottom latitude, left longitude, top latitude and right longitude
	 */
	public static double[] calculate(double latitude, double longitude, double width, double height, double metersPerPixel) {
		double dLat = height / 2 * metersPerPixel / METERS_PER_DEGREE;
		double dLon = width / 2 * metersPerPixel / (METERS_PER_DEGREE * Math.max(1e-9, Math.cos(Math.toRadians(latitude))));
		return new double[] { Math.max(-90, latitude - dLat), GeoMath.wrapValue(longitude - dLon, 360),
				Math.min(90, latitude + dLat), GeoMath.wrapValue(longitude + dLon, 360) };
	}
}
