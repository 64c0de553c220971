package com.miremex.objectmodel.metadata.util;

/**
 * The kinds of property editors.
 */
public enum WidgetType {
	ANGLE_EDITOR_SINGLE_FLOAT,
	CHECKBOX,
	/** a choice among the constants of the property's enum; for a reference, among the model's database tables or the columns of the table its query names */
	COMBO,
	/** the code of a value ({@code ICodeValue}) */
	CODE_EDITOR,
	/** code with a choice of its unit ({@code ICodeUnitValue}) */
	CODE_UNIT_EDITOR,
	COLOR_EDITOR_DUAL,
	EXCEL_ACCESS_RESOURCE_CHOOSER,
	POSITIVE_DOUBLE_UNIT_EDITOR,
	RACK_BAYS_DEFINITION_RADIO,
	RACK_SIMPLIFIED_ANIMATION_RADIO,
	RACK_STORAGE_CONFIGURATION_COMBO,
	RACK_STORAGE_CREATE_NETWORK,
	RACK_TYPE_COMBO,
	RACK_UNITS_DEFINITION_RADIO,
	/** a table of the items of a list, a row an item ({@code TableFactory}) */
	TABLE,
	TEXT_EDITOR,
	TEXT_EDITOR_DOUBLE,
	TEXT_EDITOR_INTEGER
}
