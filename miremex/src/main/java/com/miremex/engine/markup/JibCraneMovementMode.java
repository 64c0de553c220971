/*
 * Movement modes that JibCrane passes to its descriptor unchanged.
 */
package com.miremex.engine.markup;

public enum JibCraneMovementMode {
    JIB_CRANE_MOVEMENT_STEP_BY_STEP,
    JIB_CRANE_MOVEMENT_CONCURRENT
}
