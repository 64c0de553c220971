package com.miremex.objectmodel.metadata.util;

/**
 * The statuses (a warning or an error message) that a property of a model element shows
 * ({@link StatusEnumImpl}, {@link StatusEnumImplDB}).
 * Each constant names the implementation constant of the same name that {@link AMEFunctionRegistry}
 * maps it to.
 */
public enum StatusEnum implements IAMEFunctionDescriptor {
	ALWAYS,
	DIMENSION_TYPE_INHERITED,
	GIS_CUSTOM_TILE_URL_PROVIDER_SELECTED,
	GIS_CUSTOM_ROUTE_PROVIDER_SELECTED,
	GIS_SHOW_TILES,
	GISMAP_DROPPED,
	EO_SPECIFIED_LOCATION,
	OPTIMIZATION,
	GENETIC_OPTIMIZATION_ITERATIONS_TOOLTIP,
	LOGGING_IS_OFF,
	LOGGING_IS_ON_BUT_LOG_IS_NOT_CREATED_YET,
	COMPACT_REQUIRED_WITH_LOGGER,
	THERE_IS_NO_UNIQUE_KEY,
	EXPORT_SETTINGS_ARE_INVALID;
}
