package com.miremex.engine.markup;

/**
 * Types of turn station workflow.
 */
public enum ConveyorTurnStationMode {
    /**
     * Rotates agents according to the specified interface turn angle.
     */
    TURN_STATION_MODE_ANGLE,
    /**
     * Rotates agents to the specified interface angle.
     */
    TURN_STATION_MODE_ORIENTATION
}
