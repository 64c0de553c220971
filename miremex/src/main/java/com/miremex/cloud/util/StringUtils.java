package com.miremex.cloud.util;

import java.io.CharArrayWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {
    public static final String[] EMPTY = new String[0];

    private StringUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * A negative maxLength means no limit; up to 3 cuts without an ellipsis; otherwise the result
     * is at most maxLength including "...", e.g. "abcdefgh" with 6 gives "abc...".
     */
    public static String truncate(Object message, int maxLength) {
        final String text = String.valueOf(message);
        if (maxLength < 0) {
            return text;
        } else if (maxLength <= 3) {
            return text.substring(0, Math.min(text.length(), maxLength));
        }
        if (text.length() <= maxLength) {
            return text;
        } else {
            return text.substring(0, maxLength - 3) + "...";
        }
    }

    public static boolean hasContent(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static final Pattern SPLIT_LINES_PATTERN = Pattern.compile("\\r?\\n");

    /**
     * Splits a string to lines by line breaks ("\r\n" or "\n")
     *
     * @param s input string
     * @return lines, will be empty array for s==null and s==""
     */
    public static String[] toLines(String s) {
        if (s == null || s.isEmpty()) {
            return EMPTY;
        }
        // split drops trailing empty lines, e.g. "a\n\n" gives ["a"]; a lone "\r" does not split.
        return SPLIT_LINES_PATTERN.split(s);
    }

    /**
     * Extracts first line of a string. Return empty string for null and empty strings.
     * Multiline strings are support.
     * @param s String to process
     * @return First line of string, excluding trailing \n or \r\n
     */
    public static String firstLine(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        // After trim the string cannot start with '\n', so newlineIndex is at least 1 and the
        // charAt below stays in range.
        s = s.trim();
        int newlineIndex = s.indexOf('\n');
        if (newlineIndex == -1) {
            // no newline? -> just return string
            return s;
        }
        // handle both \r\n and \n
        if (s.charAt(newlineIndex - 1) == '\r') {
            --newlineIndex;
        }
        return s.substring(0, newlineIndex);
    }

    /**
     * Replace all occurrences of "\r" or "\n" with a single space each
     *
     * @param s {@link String} to remove linebreaks from
     * @return a converted string
     */
    public static String removeLineBreaks(String s) {
        return s.replace("\r", " ").replace("\n", " ");
    }

    /**
     * Takes a string and returns this string with the escape character added in front of any occurrences of the given
     * escaped characters.
     *
     * @param s             String to escape
     * @param charsToEscape CharSequence with characters to be escaped. The escape character is <code>'\'</code>
     * @return Escaped string
     */
    public static String escapeChar(String s, CharSequence charsToEscape) {
        return escapeCharWith(s, '\\', charsToEscape);
    }

    /**
     * Takes a string and returns this string with an added escape char in front of any occurrence of the given
     * escaped characters.
     *
     * @param s             String to escape
     * @param escapeChar    The escape character
     * @param charsToEscape CharSequence with characters to be escaped
     * @return Escaped string
     */
    public static String escapeCharWith(String s, char escapeChar, CharSequence charsToEscape) {
        CharArrayWriter result = new CharArrayWriter(s.length());

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The escape character itself is always escaped, so escaped text can be undone
            // unambiguously; escaping ',' turns a,b\ into a\,b\\.
            if (c == escapeChar || contains(charsToEscape, c)) {
                result.append(escapeChar);
            }
            result.append(c);
        }
        return result.toString();
    }

    public static boolean contains(CharSequence cs, char c) {
        return cs.chars().anyMatch(item -> item == c);
    }

    private static final DecimalFormat EXPONENTIAL_FORMAT = new DecimalFormat("0.################E0",
            new DecimalFormatSymbols(Locale.ENGLISH));
    private static final DecimalFormat SIMPLE_FORMAT = new DecimalFormat("0.################",
            new DecimalFormatSymbols(Locale.ENGLISH));

    static {
        DecimalFormatSymbols decimalFormatSymbols = (DecimalFormatSymbols) EXPONENTIAL_FORMAT.getDecimalFormatSymbols().clone();
        decimalFormatSymbols.setExponentSeparator("e");
        // Infinity always takes the exponential branch, since its magnitude is at least 1e21.
        decimalFormatSymbols.setInfinity("Infinity");
        EXPONENTIAL_FORMAT.setDecimalFormatSymbols(decimalFormatSymbols);

        decimalFormatSymbols = (DecimalFormatSymbols) SIMPLE_FORMAT.getDecimalFormatSymbols().clone();
        // NaN fails every comparison in toString, so it always reaches SIMPLE_FORMAT.
        decimalFormatSymbols.setNaN("NaN");
        SIMPLE_FORMAT.setDecimalFormatSymbols(decimalFormatSymbols);
    }

    public static String toString(double d) {
        // Non-zero magnitudes up to 1e-6 use exponent form, e.g. 0.000001 gives "1e-6"; zero
        // prints as "0".
        if (d != 0.0 && Math.abs(d) <= 0.000001) {
            return EXPONENTIAL_FORMAT.format(d);
        } else {
            if (Math.abs(d) >= 1e21) {
                // DecimalFormat writes no sign for positive exponents, so it is added: 1e21 gives
                // "1e+21".
                return EXPONENTIAL_FORMAT.format(d).replace("e", "e+");
            } else {
                return SIMPLE_FORMAT.format(d);
            }
        }
    }

    public static String formatDouble(String s) {
        // Throws NumberFormatException for text that is not a number.
        return toString(Double.valueOf(s));
    }
}
