/*
 * A Schedule of Double values that remembers the units its values are stored in. Each getter takes
 * the superclass value for the given moment and converts it from the stored units to the requested
 * one through units.convertTo. The two long constructors forward to different Schedule
 * constructors and differ only in the flags they pass.
 */
package com.miremex.engine;

import java.util.Date;

public class ScheduleWithUnits<U extends IUnits<U>> extends Schedule<Double>{
    private static final long serialVersionUID = 7443394638006803758L;
    private final U units;

    /**
     * Only the units are set; all schedule data comes from Schedule's no-argument constructor.
     */
    public ScheduleWithUnits(U units) {
        this.units = units;
    }

    public ScheduleWithUnits(
            Utilities utilities,
            boolean cycle,
            int calendarField,
            long origin,
            long defaultStartTime,
            Long defaultPeriod,
            Double defaultValue,
            long[] exceptionStarts,
            long[] exceptionEnds,
            Object[] exceptionValues,
            boolean useDefaultInExceptins,
            boolean[] useDefaultFlags,
            boolean continuityCompatibility,
            U units)
    {
        super(utilities, cycle, calendarField, origin, defaultStartTime, defaultPeriod, defaultValue, exceptionStarts,
        exceptionEnds, exceptionValues, useDefaultInExceptins, useDefaultFlags, continuityCompatibility);
        this.units = units;
    }

    @MireMexInternalAPI
    public ScheduleWithUnits(
            Utilities utilities,
            boolean cycle,
            int calendarField,
            long origin,
            long defaultStartTime,
            Long defaultPeriod,
            Double defaultValue,
            long[] exceptionStarts,
            long[] exceptionEnds,
            Object[] exceptionValues,
            boolean useDefaultInExceptions,
            boolean[] exceptionFlags,
            boolean useDefaultPossible,
            boolean canBeChangedInDialogue,
            U units)
    {

        super(utilities, cycle, calendarField, origin, defaultStartTime, defaultPeriod, defaultValue, exceptionStarts,
        exceptionEnds, exceptionValues, useDefaultInExceptions, exceptionFlags, useDefaultPossible, canBeChangedInDialogue);
        this.units = units;
    }

    public U getUnits() {
        return units;
    }

    public Double getValue(U unit) {
        Double value = super.getValue();
        return convertValue(value, unit);
    }

    public Double getValue(double time, U unit) {
        // Unlike the other getters, this one calls getValue(time) without super, so a subclass
        // override of that overload also takes effect here.
        Double value = getValue(time);
        return convertValue(value, unit);
    }

    public Double getValue(double time, TimeUnits timeUnit, U unit) {
        Double value = super.getValue(time, timeUnit);
        return convertValue(value, unit);
    }

    public Double getValue(Date date, U unit) {
        Double value = super.getValue(date);
        return convertValue(value, unit);
    }

    public Double getNextValue(U unit) {
        Double value = super.getNextValue();
        return convertValue(value, unit);
    }

    public Double getNextValue(double time, U unit) {
        Double value = super.getNextValue(time);
        return convertValue(value, unit);
    }

    public Double getNextValue(double time, TimeUnits timeUnit, U unit) {
        Double value = super.getNextValue(time, timeUnit);
        return convertValue(value, unit);
    }

    public Double getNextValue(Date date, U unit) {
        Double value = super.getNextValue(date);
        return convertValue(value, unit);
    }

    /**
     * Converts in the direction stored units to requested unit; passing the schedule's own units
     * asks for no change of scale.
     */
    private Double convertValue(Double value, U unit) {
        return this.units.convertTo(value, unit);
    }
}
