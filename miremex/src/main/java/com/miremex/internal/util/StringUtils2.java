package com.miremex.internal.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Brings the code of a color to one form, so that equal colors have equal code.
 */
public final class StringUtils2 {

	private static final Pattern COLOR = Pattern
			.compile("new\\s+Color\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\)");

	private StringUtils2() {
	}

	/**
	 * @return "new Color(r, g, b, a)" for a color constructor (opaque when it gives no alpha),
	 *         "null" for a fully transparent one, which shows no color; other code trimmed
	 */
	public static String normalize(String code) {
		String trimmed = code.trim();
		Matcher m = COLOR.matcher(trimmed);
		if (!m.matches()) {
			return trimmed;
		}
		int alpha = m.group(4) != null ? Integer.parseInt(m.group(4)) : 255;
		if (alpha == 0) {
			return "null";
		}
		return String.format("new Color(%s, %s, %s, %d)", m.group(1), m.group(2), m.group(3), alpha);
	}
}
