package com.miremex.objectmodel.metadata.util;

/**
 * The values of properties that hide or disable other properties (see the Condition annotation).
 */
public enum HideDisableValue {
	BOOLEAN_FALSE,
	DB_TYPE_EXCEL_ACCESS,
	DB_TYPE_MARIADB,
	DB_TYPE_MS_SQL_SERVER,
	DB_TYPE_ORACLE,
	DB_TYPE_OTHER,
	DB_TYPE_POSTGRESQL,
	RACK_BAYS_BY_DIMENSIONS,
	RACK_BAYS_EXPLICITLY,
	RACK_TYPE_DRIVE_IN,
	RACK_UNITS_BY_DIMENSIONS,
	RACK_UNITS_EXPLICITLY,
	SHAPE_DRAW_MODE_DRAW_2D
}
