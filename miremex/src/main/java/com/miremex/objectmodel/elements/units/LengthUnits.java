package com.miremex.objectmodel.elements.units;

/**
 * Length units. getType must match the LENGTH entry in UnitType.
 */
public enum LengthUnits implements IUnitEnum {
    MILLIMETER,
    CENTIMETER,
    METER,
    KILOMETER,
    INCH,
    FOOT,
    YARD,
    MILE,
    NAUTICAL_MILE;

    @Override
    public UnitType getType() {
        return UnitType.LENGTH;
    }

    /**
     * @return the length in these units converted to the given ones
     */
    public double convertTo(double length, LengthUnits units) {
        return com.miremex.engine.LengthUnits.valueOf(name())
                .convertTo(length, com.miremex.engine.LengthUnits.valueOf(units.name()));
    }

    /**
     * @return the metres in one unit, as the engine's unit of the same name converts them
     */
    public double getLengthInMeters() {
        return com.miremex.engine.LengthUnits.valueOf(name()).modifier(com.miremex.engine.LengthUnits.METER);
    }
}
