/*
 * Kind of rack returned and set through OMRackStorage's rack type property.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

public enum RackTypeEnum {
    GRAVITY,
    PUSH_BACK,
    CUSTOM,
    DRIVE_THROUGH,
    SELECTIVE
}
