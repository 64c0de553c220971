package com.miremex.util;

import java.util.Map;

/**
 * Angles as the editor takes them: the common angles written in radians (multiples of PI), with
 * the text of the same angle in degrees, which the angle properties hold.
 */
public final class AngleUtils {

	public static final Map<String, String> radiansToDegrees = Map.ofEntries(
			Map.entry("PI/6", "30"), Map.entry("PI/4", "45"), Map.entry("PI/3", "60"), Map.entry("PI/2", "90"),
			Map.entry("2*PI/3", "120"), Map.entry("3*PI/4", "135"), Map.entry("PI", "180"), Map.entry("3*PI/2", "270"),
			Map.entry("2*PI", "360"), Map.entry("-PI/6", "-30"), Map.entry("-PI/4", "-45"), Map.entry("-PI/3", "-60"),
			Map.entry("-PI/2", "-90"), Map.entry("-PI", "-180"), Map.entry("-3*PI/2", "-270"), Map.entry("-2*PI", "-360"));

	private AngleUtils() {
	}
}
