package com.miremex.ui;

/**
 * A side of a rack storage: the passage bands around the racks that paths can connect to.
 */
public enum RackSide {
	TOP, LEFT, RIGHT, BOTTOM
}
