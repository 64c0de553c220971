package com.miremex.objectmodel.elements.units;

/**
 * Rotation speed units. getType must match the ROTATION_SPEED entry in UnitType.
 */
public enum RotationSpeedUnits implements IUnitEnum {
    RPM,
    RAD_PER_SECOND,
    DEG_PER_SECOND;

    @Override
    public UnitType getType() {
        return UnitType.ROTATION_SPEED;
    }
}
