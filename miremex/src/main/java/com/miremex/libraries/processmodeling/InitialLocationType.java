package com.miremex.libraries.processmodeling;

/**
 * Where an agent is placed when it is created.
 */
public enum InitialLocationType {
	LOCATION_NOT_SPECIFIED, LOCATION_XYZ, LOCATION_LATLON, LOCATION_GEO_PLACE, LOCATION_NODE, LOCATION_ATTRACTOR
}
