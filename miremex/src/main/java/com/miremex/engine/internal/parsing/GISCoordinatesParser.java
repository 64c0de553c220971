package com.miremex.engine.internal.parsing;

import com.miremex.engine.gis.GISCoordinates;
import com.miremex.engine.gis.GISCoordinates.Coord;
import com.miremex.engine.gis.GISCoordinates.Direction;

import java.text.ParseException;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a point on the earth: latitude and longitude, each in decimal degrees ("52.52") or in
 * degrees, minutes and seconds ("52°31'12.5\""), each with a sign or with its direction letter
 * (N, S, E, W) before or after it, the two separated by a comma, a semicolon or spaces. Without
 * letters latitude comes first. Examples: "52.52, 13.405", "52°31'N 13°24'E", "S 33.9 E 18.4".
 */
public class GISCoordinatesParser implements Parser<GISCoordinates> {

	private static final String NUMBER = "[-+]?\\d+(?:\\.\\d+)?";
	private static final String ANGLE = "(" + NUMBER + ")\\s*(?:°\\s*(?:(\\d+(?:\\.\\d+)?)\\s*['′]\\s*(?:(\\d+(?:\\.\\d+)?)\\s*(?:\"|″|''))?)?)?";
	private static final String LETTER = "([NSEWnsew])";
	private static final Pattern PAIR = Pattern.compile("\\s*" + LETTER + "?\\s*" + ANGLE + "\\s*" + LETTER + "?"
			+ "\\s*(?:[,;]\\s*|\\s+)" + LETTER + "?\\s*" + ANGLE + "\\s*" + LETTER + "?\\s*");

	@Override
	public Optional<GISCoordinates> parse(ParserInput input) throws ParseException {
		Matcher m = PAIR.matcher(input.getRemaining());
		if (!m.matches()) {
			return Optional.empty();
		}
		String firstAfter = m.group(5);
		String secondBefore = m.group(6);
		if (m.group(1) != null && firstAfter != null && secondBefore == null) {
			// "S 33.9 E 18.4": the letter between the numbers leads the second one
			secondBefore = firstAfter;
			firstAfter = null;
		}
		Direction first = direction(m.group(1), firstAfter, input, m.start(2));
		Direction second = direction(secondBefore, m.group(10), input, m.start(7));
		double a = degrees(m, 2, input);
		double b = degrees(m, 7, input);
		input.advance(m.end());
		if (isLatitude(first) && isLatitude(second) || isLongitude(first) && isLongitude(second)) {
			throw new ParseException("Two latitudes or two longitudes", input.getPosition());
		}
		if (isLongitude(first) || isLatitude(second)) {
			return Optional.of(new GISCoordinates(new Coord(orLatitude(second), b), new Coord(orLongitude(first), a)));
		}
		return Optional.of(new GISCoordinates(new Coord(orLatitude(first), a), new Coord(orLongitude(second), b)));
	}

	private static boolean isLatitude(Direction d) {
		return d == Direction.NORTH || d == Direction.SOUTH;
	}

	private static boolean isLongitude(Direction d) {
		return d == Direction.EAST || d == Direction.WEST;
	}

	private static Direction orLatitude(Direction d) {
		return d == null ? Direction.NORTH : d;
	}

	private static Direction orLongitude(Direction d) {
		return d == null ? Direction.EAST : d;
	}

	private static Direction direction(String before, String after, ParserInput input, int offset) throws ParseException {
		if (before != null && after != null) {
			throw new ParseException("Two directions of one coordinate", input.getPosition() + offset);
		}
		String letter = before != null ? before : after;
		if (letter == null) {
			return null;
		}
		switch (Character.toUpperCase(letter.charAt(0))) {
			case 'N': return Direction.NORTH;
			case 'S': return Direction.SOUTH;
			case 'E': return Direction.EAST;
			default: return Direction.WEST;
		}
	}

	/** Degrees from the groups degrees, minutes, seconds starting at the given group */
	private static double degrees(Matcher m, int group, ParserInput input) throws ParseException {
		double deg = Double.parseDouble(m.group(group));
		double min = m.group(group + 1) == null ? 0 : Double.parseDouble(m.group(group + 1));
		double sec = m.group(group + 2) == null ? 0 : Double.parseDouble(m.group(group + 2));
		if (min >= 60 || sec >= 60) {
			throw new ParseException("Minutes and seconds must be less than 60", input.getPosition() + m.start(group));
		}
		double value = Math.abs(deg) + min / 60 + sec / 3600;
		return deg < 0 || m.group(group).startsWith("-") ? -value : value;
	}
}
