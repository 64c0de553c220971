/*
 * Shared type that lets traffic lights list lane connectors and road stop lines together.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

public interface ITrafficLightLine {
	String getName();
	long getId();
	
	OMRoad getRoad();
	OMRoadJunction getJunction();
}
