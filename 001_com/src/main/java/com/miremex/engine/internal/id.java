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
public final class id {

	private id() {
	}

	/** Line separator of the engine's multi-line texts */
	public static final String j = "\n";

	private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

	/** Very large and very small numbers: scientific notation */
	public static final ThreadLocal<NumberFormat> d = ThreadLocal.withInitial(() -> new DecimalFormat("0.###E0", SYMBOLS));

	/** Other numbers: up to 3 fraction digits, no grouping */
	public static final ThreadLocal<NumberFormat> e = ThreadLocal.withInitial(() -> new DecimalFormat("0.###", SYMBOLS));

	/** Integers: no grouping */
	public static final ThreadLocal<NumberFormat> m = ThreadLocal.withInitial(() -> new DecimalFormat("0", SYMBOLS));

	/** Dates */
	public static final ThreadLocal<DateFormat> n = ThreadLocal.withInitial(() -> new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US));

	private static final DateFormatSymbols DATE_SYMBOLS = DateFormatSymbols.getInstance(Locale.US);

	/** Short and full day-of-week names, indexed by Calendar.SUNDAY ... Calendar.SATURDAY */
	public static final String[] a = DATE_SYMBOLS.getShortWeekdays();
	public static final String[] k = DATE_SYMBOLS.getWeekdays();

	/** Short and full month names, indexed by Calendar.JANUARY ... Calendar.DECEMBER */
	public static final String[] l = DATE_SYMBOLS.getShortMonths();
	public static final String[] b = DATE_SYMBOLS.getMonths();
}
