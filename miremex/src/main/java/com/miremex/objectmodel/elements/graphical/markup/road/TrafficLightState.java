/*
 * Signal colors used for a light's default states and its phase states.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

public enum TrafficLightState {
	GREEN,
	YELLOW,
	RED
}
