/*
 * Time units from millisecond to year, each reporting UnitType.TIME. Two static helpers turn the
 * model time unit enum and the timeout unit enum into a TimeUnits constant. Both overload the
 * built-in valueOf(String). Both throw IllegalArgumentException for any constant their switch does
 * not list.
 */
package com.miremex.objectmodel.elements.units;

import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.graphical.TimeoutUnitEnum;

public enum TimeUnits implements IUnitEnum {
    MILLISECOND,
    SECOND,
    MINUTE,
    HOUR,
    DAY,
    WEEK,
    MONTH,
    YEAR;

    @Override
    public UnitType getType() {
        return UnitType.TIME;
    }

    /**
     * Maps by matching step, so Minute gives MINUTE and Year gives YEAR; a null argument throws
     * NullPointerException at the switch.
     */
    public static TimeUnits valueOf(ModelTimeUnitEnum mtue) {
        switch (mtue) {
            case Millisecond:
                return TimeUnits.MILLISECOND;
            case Second:
                return TimeUnits.SECOND;
            case Minute:
                return TimeUnits.MINUTE;
            case Hour:
                return TimeUnits.HOUR;
            case Day:
                return TimeUnits.DAY;
            case Week:
                return TimeUnits.WEEK;
            case Month:
                return TimeUnits.MONTH;
            case Year:
                return TimeUnits.YEAR;
        }
        throw new IllegalArgumentException();
    }

    /**
     * No millisecond case is listed, so this helper returns only SECOND through YEAR; DAY, for
     * example, gives DAY, and a null argument throws NullPointerException.
     */
    public static TimeUnits valueOf(TimeoutUnitEnum tue) {
        switch (tue) {
            case SECOND:
                return TimeUnits.SECOND;
            case MINUTE:
                return TimeUnits.MINUTE;
            case HOUR:
                return TimeUnits.HOUR;
            case DAY:
                return TimeUnits.DAY;
            case WEEK:
                return TimeUnits.WEEK;
            case MONTH:
                return TimeUnits.MONTH;
            case YEAR:
                return TimeUnits.YEAR;
        }
        throw new IllegalArgumentException();
    }
}
