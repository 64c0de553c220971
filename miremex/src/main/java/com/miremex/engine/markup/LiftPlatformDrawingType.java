package com.miremex.engine.markup;

/**
 * Specifies the type of drawing the lift in 3D.
 */
public enum LiftPlatformDrawingType {
    /**
     * Flat lift platform.
     */
    LIFT_PLATFORM_FLAT,

    /**
     * Roller lift platform.
     */
    LIFT_PLATFORM_ROLLER
}
