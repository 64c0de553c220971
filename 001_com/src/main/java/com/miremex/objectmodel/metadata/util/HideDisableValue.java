package com.miremex.objectmodel.metadata.util;

/**
 * The values of properties that hide or disable other properties (see the Condition annotation).
 */
public enum HideDisableValue {
	BOOLEAN_FALSE,
	RACK_BAYS_BY_DIMENSIONS,
	RACK_BAYS_EXPLICITLY,
	RACK_TYPE_DRIVE_IN,
	RACK_UNITS_BY_DIMENSIONS,
	RACK_UNITS_EXPLICITLY,
	SHAPE_DRAW_MODE_DRAW_2D
}
