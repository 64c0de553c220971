package com.miremex.objectmodel.elements.units;

/**
 * Speed units. Note that they pair with VELOCITY, not with a SPEED type.
 */
public enum SpeedUnits implements IUnitEnum {
    MPS,
    KPH,
    FPS,
    FPM,
    MPH,
    KN;

    @Override
    public UnitType getType() {
        return UnitType.VELOCITY;
    }
}
