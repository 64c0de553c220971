package com.miremex.objectmodel.metadata.annotation;

/**
 * The labels of properties in the property sheet; their texts are in the resource bundle of the labels.
 */
public enum LabelsRepo {
	BAYS_BETWEEN_LEGS,
	DRAW_LEGS,
	FRAME_COLOR,
	OCCUPIED_CELLS_ANIMATION,
	RACK_ACCESS_ZONE,
	RACK_AISLE_WIDTH,
	RACK_AUTO_PATHS,
	RACK_BAYS_DEFINITION,
	RACK_CELL_WIDTH,
	RACK_CONFIGURATION,
	RACK_LENGTH,
	RACK_NUMBER_OF_BAYS,
	RACK_NUMBER_OF_CELLS,
	RACK_NUMBER_OF_UNITS,
	RACK_ROTATION,
	RACK_SLOT_DEPTH,
	RACK_TYPE,
	RACK_UNITS_DEFINITION,
	RACK_WIDTH,
	SHELVES_COLOR
}
