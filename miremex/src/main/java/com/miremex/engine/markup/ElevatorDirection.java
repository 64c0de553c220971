/*
 * Lists the three directions an elevator or a call can report.
 */
package com.miremex.engine.markup;

public enum ElevatorDirection {
    ELEVATOR_DIRECTION_UP,
    ELEVATOR_DIRECTION_DOWN,
    ELEVATOR_DIRECTION_NONE
}
