/*
 * Enumerates speed units, each pairing a length unit with a time unit and a display text.
 * Converting between two speed units combines the ratio of their length units with the ratio of
 * their time units. A new constant therefore needs only its two component units and a label.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

public enum SpeedUnits implements IUnits<SpeedUnits> {
    /** m/s */
    MPS(LengthUnits.METER, TimeUnits.SECOND, EngineTexts.METERS_PER_SECOND),
    /** km/h */
    KPH(LengthUnits.KILOMETER, TimeUnits.HOUR, EngineTexts.KILOMETERS_PER_HOUR),
    /** ft/s */
    FPS(LengthUnits.FOOT, TimeUnits.SECOND, EngineTexts.FEET_PER_SECOND),
    /** ft/min */
    FPM(LengthUnits.FOOT, TimeUnits.MINUTE, EngineTexts.FEET_PER_MINUTE),
    /** mi/h */
    MPH(LengthUnits.MILE, TimeUnits.HOUR, EngineTexts.MILES_PER_HOUR),
    /** kn */
    KN(LengthUnits.NAUTICAL_MILE, TimeUnits.HOUR, EngineTexts.KNOTS);

    private final LengthUnits lengthUnits;
    private final TimeUnits timeUnits;
    private final String name;

    SpeedUnits(LengthUnits lengthUnits, TimeUnits timeUnits, String name) {
        this.lengthUnits = lengthUnits;
        this.timeUnits = timeUnits;
        this.name = name;
    }

    public LengthUnits getLengthUnits() {
        return lengthUnits;
    }

    public TimeUnits getTimeUnits() {
        return timeUnits;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double modifier(SpeedUnits units) {
        // Speed is length over time, so the factor is the length ratio divided by the time ratio.
        // For example, TimeUnits.HOUR.modifier(SECOND) is 3600 / 1 = 3600, so converting KPH to
        // MPS divides the kilometre-to-metre length ratio by 3600.
        return lengthUnits.modifier(units.lengthUnits) / timeUnits.modifier(units.timeUnits);
    }

    @Override
    public double convertTo(double value, SpeedUnits units) {
        return value * modifier(units);
    }
}
