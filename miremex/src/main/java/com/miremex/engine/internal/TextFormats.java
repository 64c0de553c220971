package com.miremex.engine.internal;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats of the engine's texts: numbers, dates, day and month names and the line separator.
 * The formats are not thread-safe, so each thread has its own.
 */
public final class TextFormats {

	private TextFormats() {
	}

	/** Line separator of the engine's multi-line texts */
	public static final String LINE_SEPARATOR = "\n";

	private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

	/** Very large and very small numbers: scientific notation */
	public static final ThreadLocal<NumberFormat> SCIENTIFIC_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("0.###E0", SYMBOLS));

	/** Other numbers: up to 3 fraction digits, no grouping */
	public static final ThreadLocal<NumberFormat> DECIMAL_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("0.###", SYMBOLS));

	/** Integers: no grouping */
	public static final ThreadLocal<NumberFormat> INTEGER_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("0", SYMBOLS));

	/** Dates */
	public static final ThreadLocal<DateFormat> DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US));

	private static final DateFormatSymbols DATE_SYMBOLS = DateFormatSymbols.getInstance(Locale.US);

	/** Short and full day-of-week names, indexed by Calendar.SUNDAY ... Calendar.SATURDAY */
	public static final String[] SHORT_WEEKDAY_NAMES = DATE_SYMBOLS.getShortWeekdays();
	public static final String[] WEEKDAY_NAMES = DATE_SYMBOLS.getWeekdays();

	/** Short and full month names, indexed by Calendar.JANUARY ... Calendar.DECEMBER */
	public static final String[] SHORT_MONTH_NAMES = DATE_SYMBOLS.getShortMonths();
	public static final String[] MONTH_NAMES = DATE_SYMBOLS.getMonths();
}
