/*
 * Lists area units, each built from a length unit, and converts values between them through a
 * square-meter factor computed once per constant when the enum is initialized.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

/**
 * Area units.
 */
public enum AreaUnits implements IUnits<AreaUnits> {

    SQ_MILLIMETER       (LengthUnits.MILLIMETER, EngineTexts.SQUARE_MILLIMETER),
    SQ_CENTIMETER       (LengthUnits.CENTIMETER, EngineTexts.SQUARE_CENTIMETER),
    SQ_METER            (LengthUnits.METER, EngineTexts.SQUARE_METER),
    SQ_KILOMETER        (LengthUnits.KILOMETER, EngineTexts.SQUARE_KILOMETER),
    SQ_INCH             (LengthUnits.INCH, EngineTexts.SQUARE_INCH),
    SQ_FOOT             (LengthUnits.FOOT, EngineTexts.SQUARE_FOOT),
    SQ_YARD             (LengthUnits.YARD, EngineTexts.SQUARE_YARD),
    SQ_MILE             (LengthUnits.MILE, EngineTexts.SQUARE_MILE),
    SQ_NAUTICAL_MILE    (LengthUnits.NAUTICAL_MILE, EngineTexts.SQUARE_NAUTICAL_MILE);

    private double modifier;
    private final LengthUnits length;
    private final String name;

    AreaUnits(LengthUnits length, String name) {
        // The length unit's factor to meters is squared because area grows with the square of
        // length; if that factor is 0.01, one unit is 1e-4 square meters, which is why the field
        // cannot be final.
        modifier = length.modifier(LengthUnits.METER);
        modifier *= modifier;   // square meters per one unit of this area
        this.length = length;
        this.name = name;
    }

    public LengthUnits getLengthUnits() {
        return length;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double modifier(AreaUnits to) {
        // Both factors are in square meters, so their ratio converts directly; with the factor
        // above, SQ_CENTIMETER to SQ_METER is 1e-4 / 1.
        return modifier / to.modifier;
    }

    @Override
    public double convertTo(double value, AreaUnits to) {
        return value * modifier(to);
    }
}
