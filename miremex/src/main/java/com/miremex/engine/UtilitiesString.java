/*
 * Turns numbers, dates, calendar names and unit-converted quantities into display text through the
 * shared formats in TextFormats, and parses integers back with the same integer format. The
 * quantity helpers convert from a fixed base unit to the requested one before formatting.
 */
package com.miremex.engine;

import com.miremex.engine.internal.TextFormats;

import java.text.ParseException;
import java.util.Date;

public interface UtilitiesString {
    public static String format(double x) {
        // Non-finite values get fixed labels instead of going through either number format.
        if (x == Double.NEGATIVE_INFINITY) {
            return "-Infinity";
        }
        if (x == Double.POSITIVE_INFINITY) {
            return "+Infinity";
        }
        if (Double.isNaN(x)) {
            return "Not a Number";
        }
        // Magnitudes above 9999999999 or below 0.001 use TextFormats.SCIENTIFIC_FORMAT, and everything else uses TextFormats.DECIMAL_FORMAT. Zero
        // is excluded so that it goes through TextFormats.DECIMAL_FORMAT.
        if ((Math.abs(x) > 9999999999.0d || Math.abs(x) < 0.001d) && x != 0.0d) {
            return TextFormats.SCIENTIFIC_FORMAT.get().format(x);
        }
        return TextFormats.DECIMAL_FORMAT.get().format(x);
    }

    public static String format(double x, IUnits<?> units) {
        String result = format(x);
        // The unit name is appended only to finite values, so infinities and NaN keep just their
        // label.
        if (Double.isFinite(x)) {
            result = result + " : " + units.getName();
        }
        return result;
    }

    public static String format(int x) {
        return TextFormats.INTEGER_FORMAT.get().format(x);
    }

    public static String format(long x) {
        return TextFormats.INTEGER_FORMAT.get().format(x);
    }

    @MireMexInternalAPI
    public static int parseInt(String str) throws ParseException {
        // Parses with the integer format and narrows the resulting Number to int. A ParseException
        // is thrown when no number can be read from the start of the string.
        return TextFormats.INTEGER_FORMAT.get().parse(str).intValue();
    }

    public static String format(Date date) {
        if (date == null) {
            return "null";
        }
        return TextFormats.DATE_FORMAT.get().format(date);
    }

    public static String formatDayOfWeek(int dayOfWeek, boolean shortName) {
        // The index goes straight into the name arrays, so a value outside their bounds throws
        // ArrayIndexOutOfBoundsException.
        return shortName ? TextFormats.SHORT_WEEKDAY_NAMES[dayOfWeek] : TextFormats.WEEKDAY_NAMES[dayOfWeek];
    }

    public static String formatMonth(int month, boolean shortName) {
        return shortName ? TextFormats.SHORT_MONTH_NAMES[month] : TextFormats.MONTH_NAMES[month];
    }

    public static String formatLengthUnits(LengthUnits lengthUnits, boolean shortName) {
        return lengthUnits.formatName(shortName);
    }

    public static String formatAmountUnits(double x, AmountUnits units) {
        // x is taken as cubic meters and converted to units before formatting. The unit name
        // follows after a single space, unlike the " : " separator used by format(double, IUnits).
        return format(AmountUnits.CUBIC_METER.convertTo(x, units)) + " " + units.getName();
    }

    public static String formatFlowRateUnits(double x, FlowRateUnits units) {
        // Same pattern as formatAmountUnits, with x taken as cubic meters per second.
        return format(FlowRateUnits.CUBIC_METER_PER_SECOND.convertTo(x, units)) + " " + units.getName();
    }

    public static String formatLengthUnits(double x, LengthUnits units) {
        return format(LengthUnits.METER.convertTo(x, units)) + " " + units.getName();
    }

    public static String formatSpeedUnits(double x, SpeedUnits units) {
        return format(SpeedUnits.MPS.convertTo(x, units)) + " " + units.getName();
    }

    public static String format(boolean x) {
        return String.valueOf(x);
    }

    public static String format(char x) {
        return String.valueOf(x);
    }
}
