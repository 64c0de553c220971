package com.miremex.engine.internal.gis;

/**
 * Texts of the errors of the offline road routing (GraphHopper graphs)
 */
public final class ErrorMessages {

	private ErrorMessages() {
	}

	public static final String GRAPH_NOT_FOUND = "Routing graph not found in %s";
	public static final String UNSUPPORTED_VERSION = "The routing graph in %s was built by an unsupported version of GraphHopper: build it again";
	public static final String LOAD_FAILED = "Cannot load the routing graph";
}
