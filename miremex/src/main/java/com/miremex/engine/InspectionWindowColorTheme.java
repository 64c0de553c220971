package com.miremex.engine;

/**
 * Inspection window color theme available in MireMex
 */
public enum InspectionWindowColorTheme {
    /**
     * Code may depend on these constant names and their order.
     */
    DEFAULT,
    MONOCHROME,
    DARK,
    LIGHT,
    CLOUD,
    WARM,
    MIREMEX,
    GREEN
}
