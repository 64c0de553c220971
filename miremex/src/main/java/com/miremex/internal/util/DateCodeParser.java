package com.miremex.internal.util;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the date of a date code value, as the editor writes it: toDate(year, month, day) or
 * toDate(year, month, day, hour, minute, second), the month counted from 0.
 */
public final class DateCodeParser {

	private static final Pattern TO_DATE = Pattern.compile(
			"toDate\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)(?:\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+))?\\s*\\)");

	private DateCodeParser() {
	}

	/**
	 * @return the date of the code in the default time zone
	 * @throws IllegalArgumentException when the code is no toDate call with numbers
	 */
	public static Calendar parse(String code) {
		Matcher m = TO_DATE.matcher(code.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("Not a date: " + code);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
				m.group(4) != null ? Integer.parseInt(m.group(4)) : 0, m.group(5) != null ? Integer.parseInt(m.group(5)) : 0,
				m.group(6) != null ? Integer.parseInt(m.group(6)) : 0);
		return calendar;
	}
}
