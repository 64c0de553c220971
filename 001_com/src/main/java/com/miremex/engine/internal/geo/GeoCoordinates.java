package com.miremex.engine.internal.geo;

import java.text.ParseException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A point on the earth given by latitude and longitude in degrees.
 */
public final class GeoCoordinates {

	/** Two decimal numbers, separated by a comma, a semicolon or spaces */
	private static final Pattern PAIR = Pattern.compile("\\s*([-+]?\\d+(?:\\.\\d+)?)\\s*(?:[,;]\\s*|\\s+)([-+]?\\d+(?:\\.\\d+)?)\\s*");

	private final double latitude;
	private final double longitude;

	public GeoCoordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Reads "latitude, longitude" from the text
	 *
	 * @return the coordinates, or empty if the text is not a pair of numbers
	 * @throws ParseException if the text is a pair of numbers out of the range of coordinates
	 */
	public static Optional<GeoCoordinates> parse(String text) throws ParseException {
		Matcher m = PAIR.matcher(text);
		if (!m.matches()) {
			return Optional.empty();
		}
		double lat = Double.parseDouble(m.group(1));
		double lon = Double.parseDouble(m.group(2));
		if (Math.abs(lat) > 90) {
			throw new ParseException("Latitude out of range: " + lat, m.start(1));
		}
		if (Math.abs(lon) > 180) {
			throw new ParseException("Longitude out of range: " + lon, m.start(2));
		}
		return Optional.of(new GeoCoordinates(lat, lon));
	}
}
