/*
 * Rotation speed units, each pairing an AngleUnits numerator with a TimeUnits denominator and a
 * display name. Conversion works from these two parts: modifier combines their ratios and
 * convertTo scales a value by it, so no table of unit pairs is kept.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

public enum RotationSpeedUnits implements IUnits<RotationSpeedUnits> {
    RPM (AngleUnits.TURN, TimeUnits.MINUTE, EngineTexts.ROTATIONS_PER_MINUTE),
    RAD_PER_SECOND (AngleUnits.RADIAN, TimeUnits.SECOND, EngineTexts.RADIANS_PER_SECOND),
    DEG_PER_SECOND (AngleUnits.DEGREE, TimeUnits.SECOND, EngineTexts.DEGREES_PER_SECOND);

    private final AngleUnits angleUnits;
    private final TimeUnits timeUnits;
    private final String name;

    RotationSpeedUnits(AngleUnits angleUnits, TimeUnits timeUnits, String name) {
        this.angleUnits = angleUnits;
        this.timeUnits = timeUnits;
        this.name = name;
    }

    /**
     * Returns the angle unit of the numerator, despite the method's name.
     */
    public AngleUnits getLengthUnits() {
        return angleUnits;
    }

    public TimeUnits getTimeUnits() {
        return timeUnits;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double modifier(RotationSpeedUnits units) {
        // Angle ratio divided by time ratio, because time is the denominator. RPM to
        // RAD_PER_SECOND divides the turn-to-radian factor by 60, since MINUTE.modifier(SECOND) is
        // 60.
        return angleUnits.modifier(units.angleUnits) / timeUnits.modifier(units.timeUnits);
    }

    @Override
    public double convertTo(double value, RotationSpeedUnits units) {
        // 60 RPM to RAD_PER_SECOND gives 60 times the turn-to-radian factor divided by 60.
        return value * modifier(units);
    }
}
