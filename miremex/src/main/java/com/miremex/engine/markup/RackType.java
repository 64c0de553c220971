package com.miremex.engine.markup;

/**
 * Enum for 'Rack type' property of {@link RackCurve} markup element
 *
 */
public enum RackType {
	/**
	 * Drive-in rack.
	 */
	RACK_TYPE_DRIVE_IN,

	/**
	 * Flow rack with first-in-first-out storage logic.
	 */
	RACK_TYPE_FIFO_FLOW,

	/**
	 * Flow rack with last-in-first-out storage logic.
	 */
	RACK_TYPE_LIFO_FLOW,

	/**
	 * Selective rack.
	 */
	RACK_TYPE_SELECTIVE
}
