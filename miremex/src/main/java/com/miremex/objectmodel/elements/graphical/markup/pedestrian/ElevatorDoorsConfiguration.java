/*
 * Two door layouts read and set through OMElevator's doorsConfiguration accessors.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public enum ElevatorDoorsConfiguration {
    FRONT,
    FRONT_REAR
}
