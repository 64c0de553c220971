package com.miremex.objectmodel.elements.util;

import java.util.regex.Pattern;

/**
 * String helpers shared by the object model and the model file readers and writers.
 */
public class StringUtilities {

    private static final Pattern LINE_SEPARATOR = Pattern.compile("\r\n|\r|\n");

    private StringUtilities() {
    }

    /**
     * Replaces every line separator (CR LF, a lone CR or a lone LF) with the platform's own, so
     * text read from a file written on another system gets this system's line endings.
     */
    public static String fixLineSeparators(String text) {
        return LINE_SEPARATOR.matcher(text).replaceAll(System.lineSeparator());
    }
}
