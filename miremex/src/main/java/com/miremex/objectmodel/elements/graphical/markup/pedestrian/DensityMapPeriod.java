/*
 * Two period choices read and set through OMDensityMap's getPeriod and setPeriod.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum DensityMapPeriod {

    COMPLETE,
    WINDOW

}
