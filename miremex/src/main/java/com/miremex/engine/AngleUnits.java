/*
 * Angle units each hold a radians-per-unit factor, and conversion between two units divides one
 * factor by the other. Each unit carries both a long name and a short name.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

/**
 * Angle units.
 */
public enum AngleUnits implements IUnits<AngleUnits> {

    /**
     * Modifiers are radians per unit.
     */
    TURN    (2*Math.PI,     EngineTexts.TURN, EngineTexts.TURN),
    RADIAN  (1,             EngineTexts.RADIAN,       EngineTexts.RADIAN_SHORT),
    DEGREE  (Math.PI/180,   EngineTexts.DEGREE, EngineTexts.DEGREE_SHORT);

    private final double modifier;
    private final String name;
    private final String shortName;

    AngleUnits(
        double modifier,
        String name,
        String shortName
    ) {
        this.modifier = modifier;
        this.name = name;
        this.shortName = shortName;
    }

    /**
     * Formats unit name
     */
    public String formatName(boolean fullName) {
        // TURN passes the same text for both names, so it prints identically whichever form is
        // requested.
        return fullName ? name : shortName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double modifier(AngleUnits to) {
        // DEGREE to RADIAN gives (PI/180) / 1, about 0.01745. TURN to DEGREE gives 2*PI / (PI/180)
        // = 360.
        return modifier / to.modifier;
    }

    @Override
    public double convertTo(double value, AngleUnits to) {
        // For example, 90 DEGREE to RADIAN gives 90 * (PI/180), about 1.5708.
        return value * modifier(to);
    }

}
