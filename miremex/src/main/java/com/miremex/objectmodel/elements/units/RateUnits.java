/*
 * Rate units, one for each time step from millisecond to year, each reporting UnitType.RATE; a
 * static helper maps a model time unit to its rate.
 */
package com.miremex.objectmodel.elements.units;

import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;

public enum RateUnits implements IUnitEnum {
    PER_MILLISECOND,
    PER_SECOND,
    PER_MINUTE,
    PER_HOUR,
    PER_DAY,
    PER_WEEK,
    PER_MONTH,
    PER_YEAR;

    @Override
    public UnitType getType() {
        return UnitType.RATE;
    }

    /**
     * Overloads the built-in valueOf(String) and maps each model time unit to the rate of the same
     * step, so Hour gives PER_HOUR. A constant with no case falls out of the switch to the
     * IllegalArgumentException, and a null argument fails at the switch with a
     * NullPointerException.
     */
    public static RateUnits valueOf(ModelTimeUnitEnum mtue) {
        switch (mtue) {
            case Millisecond:
                return RateUnits.PER_MILLISECOND;
            case Second:
                return RateUnits.PER_SECOND;
            case Minute:
                return RateUnits.PER_MINUTE;
            case Hour:
                return RateUnits.PER_HOUR;
            case Day:
                return RateUnits.PER_DAY;
            case Week:
                return RateUnits.PER_WEEK;
            case Month:
                return RateUnits.PER_MONTH;
            case Year:
                return RateUnits.PER_YEAR;
        }
        throw new IllegalArgumentException();
    }
}
