package com.miremex.objectmodel.elements.experiment;

public enum StopOptionsEnum {
    STOP_AT_TIME("Stop at specified time"),
    STOP_AT_DATE("Stop at specified date"),
    STOP_NEVER("Never");

    private final String toString;

    /**
     * Returns display text, so use name(), not toString(), as an identifier.
     */
    @Override
    public String toString() {
        return toString;
    }

    private StopOptionsEnum(String toString) {
        this.toString = toString;
    }

    /**
     * @return the option shown as that text, or named so; null for any other text
     */
    public static StopOptionsEnum getValueByString(String text) {
        for (StopOptionsEnum option : values()) {
            if (option.toString.equals(text) || option.name().equals(text)) {
                return option;
            }
        }
        return null;
    }
}
