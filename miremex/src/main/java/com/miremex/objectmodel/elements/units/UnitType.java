/*
 * Names each unit family and links it to the enum class listing its units; NONE has no units, so
 * getEnumClass returns null for it.
 */
package com.miremex.objectmodel.elements.units;

public enum UnitType {
    NONE(null),
    TIME(TimeUnits.class),
    RATE(RateUnits.class),
    LENGTH(LengthUnits.class),
    VELOCITY(SpeedUnits.class),
    ACCELERATION(AccelerationUnits.class),
    AREA(AreaUnits.class),
    AMOUNT(AmountUnits.class),
    FLOW_RATE(FlowRateUnits.class),
    ANGLE(AngleUnits.class),
    ROTATION_SPEED(RotationSpeedUnits.class);

    /**
     * Set by the constructor. Each unit enum's getType returns the constant that points back to
     * its own class: LENGTH holds LengthUnits.class, and LengthUnits reports LENGTH.
     */
    private Class<? extends IUnitEnum> enumClass;

    UnitType(Class<? extends IUnitEnum> enumClass) {
        this.enumClass = enumClass;
    }

    public Class<? extends IUnitEnum> getEnumClass() {
        return enumClass;
    }
}
