package com.miremex.engine.markup;

/**
 * Enum for 'Access side' property of {@link RackCurve} markup element.
 */

public enum RackAccessSide {
	/**
	 * The rack is accessed from the left side.
	 */
	LEFT,
	/**
	 * The rack is accessed from the right side.
	 */
	RIGHT
}
