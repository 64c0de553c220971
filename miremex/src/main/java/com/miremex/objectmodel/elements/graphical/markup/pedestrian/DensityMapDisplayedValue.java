/*
 * Two choices read and set through OMDensityMap's displayedValue accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum DensityMapDisplayedValue {
    MAX,
    MEAN
}
