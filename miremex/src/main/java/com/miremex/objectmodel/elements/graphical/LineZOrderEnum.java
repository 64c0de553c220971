/*
 * Draws a line either under or above the agents.
 */
package com.miremex.objectmodel.elements.graphical;

public enum  LineZOrderEnum {
	UNDER_AGENTS,
	ABOVE_AGENTS,
}
