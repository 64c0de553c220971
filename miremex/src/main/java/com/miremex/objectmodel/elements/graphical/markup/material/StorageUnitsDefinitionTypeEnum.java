/*
 * Chooses whether OMRackStorage capacity is set by unit count or by rack depth.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

public enum StorageUnitsDefinitionTypeEnum {
    NUMBER_OF_UNITS, RACK_DEPTH;
}
