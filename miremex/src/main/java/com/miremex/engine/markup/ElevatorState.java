package com.miremex.engine.markup;

/**
 * An enum representing the state of an elevator.
 */
public enum ElevatorState {
	/** The elevator is idle */
	IDLE,
	/** The elevator is moving */
	MOVING,
	/** The elevator is loading */
	LOADING,
	/** The elevator has failed */
	FAILED
}
