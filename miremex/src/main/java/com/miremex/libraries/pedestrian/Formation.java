package com.miremex.libraries.pedestrian;

/**
 * The arrangement of a group's members around its leader while they walk; the group manager
 * updates it each step.
 */
interface Formation {

	/** Places the members for the current step. */
	void update();
}
