package com.miremex.engine.markup;

/**
 * Enum for 'Rack placement' property of {@link RackCurve} markup element
 */
public enum RackPlacement {
	/**
	 * Stand-alone rack unit.
	 */
	RACK_PLACEMENT_STAND_ALONE,

	/**
	 * Back-to-back rack units.
	 */
	RACK_PLACEMENT_BACK_TO_BACK
}
