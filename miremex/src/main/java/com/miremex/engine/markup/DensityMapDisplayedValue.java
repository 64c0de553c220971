package com.miremex.engine.markup;

/**
 *  Indicate fields of values that are source for image pixel color.
 */
public enum DensityMapDisplayedValue {
    /**
     * Mean density value.
     */
    DENSITY_VALUE_MEAN,
    /**
     * Maximum density value.
     */
    DENSITY_VALUE_MAX
}
