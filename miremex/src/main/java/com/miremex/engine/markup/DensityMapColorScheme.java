package com.miremex.engine.markup;

/**
 *
 * Describe possible color schemes for the {@link DensityMap}
 */
public enum DensityMapColorScheme {
    /**
     * Only CUSTOM is not interpolated; LINEAR and LOGARITHMIC both interpolate.
     */
    CUSTOM(false),
    LINEAR(true),
    LOGARITHMIC(true);

    private boolean interpolated;

    DensityMapColorScheme(boolean interpolated) {
        this.interpolated = interpolated;
    }

    /**
     * @return true if current scheme generate color with interpolation.
     */
    boolean isInterpolated(){
        return interpolated;
    }
}
