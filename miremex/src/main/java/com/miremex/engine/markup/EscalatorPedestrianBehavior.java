package com.miremex.engine.markup;

/**
 * An enum with the list of possible behaviours for pedestrians on the escalator
 */
public enum EscalatorPedestrianBehavior {
	/**
	 * All pedestrians are standing
	 */
	ESCALATOR_STAY_ALL,
	/**
	 * All pedestrians are walking along the escalator
	 */
	ESCALATOR_WALK_ALL,
	/**
	 * Walk only on the left side
	 */
	ESCALATOR_WALK_ON_LEFT_SIDE,
	/**
	 * Walk only on the right side
	 */
	ESCALATOR_WALK_ON_RIGHT_SIDE
}
