package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Defines the method of determining the element's slope.
 */
public enum SlopeTypeEnum {
    /**
     * Set elevation gradient via angle
     */
    angle,

    /**
     * Set elevation gradient via delta z
     */
    dz,
}
