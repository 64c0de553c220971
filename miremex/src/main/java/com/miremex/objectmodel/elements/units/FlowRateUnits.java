/*
 * Flow rate units, one per-second counterpart for each amount unit, all reporting
 * UnitType.FLOW_RATE as their type.
 */
package com.miremex.objectmodel.elements.units;

public enum FlowRateUnits implements IUnitEnum {
    LITER_PER_SECOND,
    OIL_BARREL_PER_SECOND,
    CUBIC_METER_PER_SECOND,
    KILOGRAM_PER_SECOND,
    TON_PER_SECOND;

    @Override
    public UnitType getType() {
        return UnitType.FLOW_RATE;
    }
}
