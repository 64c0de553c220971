/*
 * Three color-scheme choices read and set through OMDensityMap's colorScheme accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum DencityMapColorSchemeEnum {

    LOGARITHMIC,
    LINEAR,
    CUSTOM

}
