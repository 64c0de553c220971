/*
 * Lists acceleration units as a length unit over a squared time unit, and converts values between
 * them by combining the length and time conversion factors of the source and target units.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

/**
 * Acceleration units.
 */
public enum AccelerationUnits implements IUnits<AccelerationUnits> {

    MPS_SQ(LengthUnits.METER, TimeUnits.SECOND, EngineTexts.METERS_PER_SECOND_SQUARED),
    FPS_SQ(LengthUnits.FOOT, TimeUnits.SECOND, EngineTexts.FEET_PER_SECOND_SQUARED);

    private final LengthUnits length;
    private final TimeUnits time;
    private final String name;

    private AccelerationUnits(LengthUnits length, TimeUnits time, String name) {
        this.length = length;
        this.time = time;
        this.name = name;
    }

    public LengthUnits getLengthUnits() { return length; }
    public TimeUnits getTimeUnits() { return time; }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double modifier(AccelerationUnits to) {
        double toTime = time.modifier(to.time);
        double toLength = length.modifier(to.length);
        // Length scales once and time twice, because time is squared in the denominator; MPS_SQ to
        // FPS_SQ shares seconds, so toTime is 1 and the result is just the meter-to-foot length
        // factor.
        return toLength / (toTime * toTime);
    }

    @Override
    public double convertTo(double value, AccelerationUnits to) {
        return value * modifier(to);
    }
}
