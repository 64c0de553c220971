/*
 * Three wall fill modes: no fill, solid, or hatched area.
 */
package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Wall filling type.
 */
public enum WallFillingTypeEnum {
    NO_FILL,

    SOLID_FILL,

    HATCHED_AREA,
}
