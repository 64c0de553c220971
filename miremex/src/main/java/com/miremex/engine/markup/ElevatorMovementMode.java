/*
 * Picks whether elevator travel is set by speed or by time per level.
 */
package com.miremex.engine.markup;

public enum ElevatorMovementMode {
    ELEVATOR_MOVEMENT_BY_SPEED,
    ELEVATOR_MOVEMENT_BY_TIME_PER_LEVEL
}
