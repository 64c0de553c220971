/*
 * Names the two cabin doors; other() returns the opposite door.
 */
package com.miremex.engine.markup;

public enum ElevatorDoor {
    ELEVATOR_DOOR_FRONT,
    ELEVATOR_DOOR_REAR;

    public ElevatorDoor other() {
        switch (this) {
            case ELEVATOR_DOOR_FRONT:
                return ELEVATOR_DOOR_REAR;
            case ELEVATOR_DOOR_REAR:
                return ELEVATOR_DOOR_FRONT;
        }

        // Reached only if a constant has no case above.
        throw new IncompatibleClassChangeError();
    }
}
