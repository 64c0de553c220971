/*
 * Angle units, each reporting UnitType.ANGLE as its unit type.
 */
package com.miremex.objectmodel.elements.units;

public enum AngleUnits implements IUnitEnum {
    TURN,
    RADIAN,
    DEGREE;

    @Override
    public UnitType getType() {
        return UnitType.ANGLE;
    }
}
