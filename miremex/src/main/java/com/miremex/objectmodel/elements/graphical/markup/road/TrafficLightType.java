/*
 * Values that a traffic light's type property may take.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

public enum TrafficLightType {
	JUNCTION_STOP_LINES,
	JUNCTION_DIRECTION_LINES,
	STOP_LINES
}
