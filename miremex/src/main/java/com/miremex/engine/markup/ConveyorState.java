package com.miremex.engine.markup;

/**
 * FAILED, CUSTOM_DOWNTIME and MAINTENANCE block movement like STOPPED but also record the cause.
 */
public enum ConveyorState {
	/**
	 * The moving conveyor without agents on it.
	 */
	MOVING_EMPTY,
	
	/**
	 * The conveyor with enabled items movement and entered agents.
	 */
	TRANSPORTING,

	/**
	 * The conveyor with blocked items movement.
	 */
	STOPPED,

	/**
	 * The conveyor with blocked items movement due to failure.
	 */
	FAILED,
	
	/**
	 * The conveyor with blocked items movement due to custom downtime.
	 */
	CUSTOM_DOWNTIME,
	/**
	 * The conveyor with blocked items movement due to scheduled maintenance.
	 */
	MAINTENANCE;

}
