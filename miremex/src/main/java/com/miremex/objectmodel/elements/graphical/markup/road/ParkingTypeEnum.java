/*
 * Parking space layouts, read alongside the lot's diagonal parking angle setting.
 */
package com.miremex.objectmodel.elements.graphical.markup.road;

public enum ParkingTypeEnum {
	PARALLEL,
	PERPENDICULAR,
	DIAGONAL
}
