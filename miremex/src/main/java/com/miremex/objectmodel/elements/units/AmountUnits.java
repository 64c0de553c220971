/*
 * Amount units, each of which reports UnitType.AMOUNT as its unit type.
 */
package com.miremex.objectmodel.elements.units;

public enum AmountUnits implements IUnitEnum {
    LITER,
    OIL_BARREL,
    CUBIC_METER,
    KILOGRAM,
    TON;

    @Override
    public UnitType getType() {
        return UnitType.AMOUNT;
    }
}
