/*
 * States that JibCrane reports by asking its descriptor.
 */
package com.miremex.engine.markup;

public enum JibCraneState {
    IDLE,
    WAITING,
    MOVING_UNLOADED,
    MOVING_HOME,
    MOVING_LOADED,
    LOADING,
    UNLOADING,
    FAILED,
    MAINTENANCE,
    CUSTOM_DOWNTIME
}
