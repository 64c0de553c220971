/*
 * Chooses whether OMRackStorage bays are given by their number or by bay width.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

public enum StorageBaysDefinitionTypeEnum {
    NUMBER_OF_BAYS,
    BAY_WIDTH
}
