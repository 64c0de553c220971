package com.miremex.engine.markup;

/**
 * Enum for 'Rack side' property of {@link RackCurve} markup element.
 */

public enum RackOddSingleRackSide {
	/**
	 * The single rack is located on the left.
	 */
	RACK_ODD_LEFT,

	/**
	 * The single rack is located on the right.
	 */
	RACK_ODD_RIGHT
}
