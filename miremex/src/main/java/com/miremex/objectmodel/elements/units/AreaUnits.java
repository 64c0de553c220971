/*
 * Area units, metric and imperial squares plus square nautical miles, each reporting UnitType.AREA
 * as its unit type.
 */
package com.miremex.objectmodel.elements.units;

public enum AreaUnits implements IUnitEnum {
    SQ_MILLIMETER,
    SQ_CENTIMETER,
    SQ_METER,
    SQ_KILOMETER,
    SQ_INCH,
    SQ_FOOT,
    SQ_YARD,
    SQ_MILE,
    SQ_NAUTICAL_MILE;

    @Override
    public UnitType getType() {
        return UnitType.AREA;
    }
}
