package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

import java.util.Calendar;

public enum TimeUnits implements IUnits<TimeUnits> {
	/**
	 * Unit of time, millisecond. Corresponds to 0,001 of second.
	 */
    MILLISECOND(       1e-3, EngineTexts.MILLISECOND, Calendar.MILLISECOND,  true),
	/**
	 * Unit of time, second.
	 */
	SECOND     (       1e0,  EngineTexts.SECOND, Calendar.SECOND,       true),
	/**
	 * Unit of time, minute. Corresponds to 60 seconds.
	 */
	MINUTE     (       6e1,  EngineTexts.MINUTE, Calendar.MINUTE,       true),
	/**
	 * Unit of time, hour. Corresponds to 3600 seconds.
	 */
	HOUR       (  3600e0,    EngineTexts.HOUR, Calendar.HOUR_OF_DAY,  true),
	/**
	 * Unit of time, day. Corresponds to 86400 seconds.
	 */
	DAY        ( 86400e0,    EngineTexts.DAY, Calendar.DAY_OF_MONTH, false),
	/**
	 * Unit of time, week. Corresponds to 7 days.
	 */
	WEEK       (604800e0,    EngineTexts.WEEK, Calendar.WEEK_OF_YEAR, false),
	/**
	 * Unit of time, month. Corresponds to 30 days.
	 */
	MONTH      (   2.592e6,  EngineTexts.MONTH, Calendar.MONTH,        false),
	/**
	 * Unit of time, year. Corresponds to 365 days.
	 */
	YEAR       (   3.1536e7, EngineTexts.YEAR, Calendar.YEAR,         false);

	/**
	 * Length of one unit in seconds. MONTH and YEAR use fixed 30-day and 365-day lengths, not
	 * calendar lengths.
	 */
	private final double scale;
	private final String name;
	private final int calendarConstant;
	private final long milliseconds;
	/**
	 * True only from MILLISECOND to HOUR; units from DAY up are marked false even though their
	 * scale is a fixed number.
	 */
	private final boolean fixedLength;

	TimeUnits(double scale, String name, int calendarConstant, boolean fixedLength) {
		this.scale = scale;
		this.name  = name;
		this.calendarConstant = calendarConstant;
		// Truncated to whole milliseconds. YEAR gives 31536000000, which needs a long.
		this.milliseconds = (long)(scale * 1000.0);
		this.fixedLength = fixedLength;
	}

	@Override
	public String getName() {
		return name;
	}

	/** Return how much times one unit of source is more than one unit of target
	 * @param units of target
	 * @return magnitude difference, or modifier
	 */
	@Override
	public double modifier(TimeUnits units) {
		// Ratio of the two scales, for example HOUR.modifier(MINUTE) = 3600 / 60 = 60.
		return scale / units.scale;
	}

	/**
     * Converts a value to another unit.
     *
	 * @param value of original units
	 * @param units target units
	 * @return equivalent value in the target units
	 */
	@Override
	public double convertTo(double value, TimeUnits units) {
		return value * modifier(units);
	}

	/**
	 * Returns a length of the unit in terms of milliseconds. 
	 * @return length of a unit in milliseconds.
	 */
	@MireMexLegacyAPI
	public long toMilliseconds() {
		return milliseconds;
	}

	/**
	 * Returns corresponding {@link Calendar} constant.
	 *
	 * 例えば，{@link Calendar#MINUTE}．
	 */
	@MireMexInternalAPI
	@MireMexLegacyAPI
	public int getCalendarConstant() {
		return calendarConstant;
	}

	/**
	 * Returns {@code true} when the time unit has a fixed length.
	 * @return {@code true} for units from millisecond to hour.
	 */
	@MireMexInternalAPI
	public boolean isFixedLength() {
		return fixedLength;
	}

	/**
	 * @param calendarConstant value from {@link Calendar} constants.
	 * @return corresponding time units.
	 *
	 * @see #getCalendarConstant()
	 */
	@MireMexInternalAPI
	@MireMexLegacyAPI
	public static TimeUnits fromCalendarConstant(int calendarConstant) {
		// Inverse of getCalendarConstant. Only HOUR_OF_DAY maps to HOUR; Calendar.HOUR and any
		// other unlisted constant throw.
		switch (calendarConstant) {
			case Calendar.MILLISECOND:
				return MILLISECOND;
			case Calendar.SECOND:
				return SECOND;
			case Calendar.MINUTE:
				return MINUTE;
			case Calendar.HOUR_OF_DAY:
				return HOUR;
			case Calendar.DAY_OF_MONTH:
				return DAY;
			case Calendar.WEEK_OF_YEAR:
				return WEEK;
			case Calendar.MONTH:
				return MONTH;
			case Calendar.YEAR:
				return YEAR;
			default:
				throw new IllegalArgumentException(EngineTexts.UNSUPPORTED_CALENDAR_FIELD);
		}
	}
}
