package com.miremex.libraries.processmodeling;

/**
 * How a unit is chosen among the idle units of a pool.
 */
public enum ResourceSelectionMode {
	RESOURCE_SELECTION_SOME_UNIT, RESOURCE_SELECTION_NEAREST, RESOURCE_SELECTION_BASED_ON_RATING_VALUE, RESOURCE_SELECTION_BASED_ON_COMPARISON
}
