package com.miremex.objectmodel.elements.graphical.markup;

/**
 * How the elements of a level are shown while another level is current.
 */
public enum LevelVisibilityEnum {
	ALWAYS_SHOW, DIM_NON_CURRENT, HIDE_NON_CURRENT
}
