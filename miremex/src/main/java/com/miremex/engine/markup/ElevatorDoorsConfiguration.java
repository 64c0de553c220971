/*
 * Cabin door layout an elevator markup holds; Elevator defaults to FRONT.
 */
package com.miremex.engine.markup;

public enum ElevatorDoorsConfiguration {
    FRONT,
    FRONT_REAR;
}
