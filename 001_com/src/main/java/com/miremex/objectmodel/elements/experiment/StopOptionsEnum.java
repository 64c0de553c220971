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
}
