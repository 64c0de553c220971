/*
 * Acceleration units, each reporting UnitType.ACCELERATION as its unit type.
 */
package com.miremex.objectmodel.elements.units;

public enum AccelerationUnits implements IUnitEnum {
    MPS_SQ,
    FPS_SQ;

    @Override
    public UnitType getType() {
        return UnitType.ACCELERATION;
    }
}
