package com.miremex.engine.markup;

/**
 * Overhead Crane movement modes.
 *
 */
public enum OverheadCraneMovementMode{
	/** The crane moves step by step. */
	OVERHEAD_CRANE_MOVEMENT_STEP_BY_STEP,
	
	/** The crane moves sliding all three axes simultaneously. */
	OVERHEAD_CRANE_MOVEMENT_CONCURRENT,
	
	/** The crane moves sliding two axes simultaneously. */
	OVERHEAD_CRANE_MOVEMENT_INDEPENDENT_HOIST;
}
