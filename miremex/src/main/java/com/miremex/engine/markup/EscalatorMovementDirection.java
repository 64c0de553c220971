package com.miremex.engine.markup;

/**
 * An enum representing movement direction on escalators
 */
public enum EscalatorMovementDirection {
	/**
	 * The escalator moves from lower level to upper
	 */
	UP,
	/**
	 * The escalator moves from upper level to lower
	 */
	DOWN
}
