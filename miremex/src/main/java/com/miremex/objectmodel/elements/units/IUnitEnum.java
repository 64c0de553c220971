/*
 * Shared by unit enums; Enum.name() fulfils name(), and each enum supplies getType.
 */
package com.miremex.objectmodel.elements.units;

public interface IUnitEnum {
    String name();
    UnitType getType();
}
