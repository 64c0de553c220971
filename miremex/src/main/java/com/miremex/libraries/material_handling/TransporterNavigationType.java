package com.miremex.libraries.material_handling;

/**
 * How the transporters of a fleet find their way: along the paths of a network, or freely over the
 * level, around its obstacles.
 */
public enum TransporterNavigationType {
	FREE_SPACE_NAVIGATION,
	PATH_GUIDED_NAVIGATION
}
