package com.miremex.engine.internal;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Time zone and locale of the model's calendar: model time is counted in GMT, so that dates do
 * not shift with daylight saving time.
 */
public final class CalendarDefaults {

	private CalendarDefaults() {
	}

	public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT");

	/** The calendar of the model (GMT) */
	public static final TimeZone DEFAULT = TIME_ZONE;

	public static Locale getLocale() {
		return Locale.getDefault(Locale.Category.FORMAT);
	}

	/**
	 * @return the time zone and locale, for a description of the defaults
	 */
	public static String getDefaults() {
		return TIME_ZONE.getID() + ", " + getLocale();
	}
}
