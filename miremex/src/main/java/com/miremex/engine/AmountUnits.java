/*
 * Lists volume and mass units, each with a factor in a common base unit and an AmountType, and
 * converts values by the ratio of the two units' factors.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineTexts;

/**
 * Amount units.
 */
public enum AmountUnits implements IUnits<AmountUnits> {

    /**
     * The first column is cubic meters per unit for volume rows and kilograms per unit for mass
     * rows, since each base unit has factor 1.
     */
    LITER          (1e-3,           EngineTexts.LITER,        AmountType.VOLUME),
    OIL_BARREL     (0.158987295,    EngineTexts.OIL_BARREL, AmountType.VOLUME),
    CUBIC_METER    (1,              EngineTexts.CUBIC_METER,   AmountType.VOLUME),
    KILOGRAM       (1,              EngineTexts.KILOGRAM,       AmountType.MASS),
    TON            (1e+3,           EngineTexts.TON,            AmountType.MASS);

    private final double modifier;
    private final String name;
    private final AmountType amountType;

    AmountUnits(double modifier, String name, AmountType amountType) {
        this.modifier = modifier;
        this.name = name;
        this.amountType = amountType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double modifier(AmountUnits to) {
        // LITER to CUBIC_METER gives 1e-3 / 1, so 500 liters become 0.5; the ratio ignores amount
        // types, which callers can read through getAmountType.
        return this.modifier / to.modifier;
    }

    @Override
    public double convertTo(double value, AmountUnits to) {
        return value * modifier(to);
    }

    @MireMexInternalAPI
    public AmountType getAmountType() {
        return amountType;
    }
}
