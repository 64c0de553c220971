package com.miremex.ui;

/**
 * Prefixes from which new model elements get their free names (prefix followed by a number).
 */
public class ElementNamePrefixes {

	/** Lane connectors a junction tool adds to a junction. */
	public static final String LANE_CONNECTOR = "laneConnector";

	private ElementNamePrefixes() {
	}
}
