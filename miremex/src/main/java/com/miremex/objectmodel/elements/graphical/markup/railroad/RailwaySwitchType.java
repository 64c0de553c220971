package com.miremex.objectmodel.elements.graphical.markup.railroad;

/**
 * Only SINGLE_SLIP and DOUBLE_SLIP make use of a switch's switching track.
 */
public enum RailwaySwitchType {
	/** All to all. **/
	ALL_TO_ALL,
	/** Single slip. **/
	SINGLE_SLIP,
	/** Double slip. **/
	DOUBLE_SLIP
}
