package com.miremex.objectmodel.elements.graphical.markup.road;

/**
 * Driving direction.
 **/
public enum RoadDrivingDirectionEnum {
	/** Right hand. **/
	RIGHT_HAND,
	/** Left hand. **/
	LEFT_HAND
}
