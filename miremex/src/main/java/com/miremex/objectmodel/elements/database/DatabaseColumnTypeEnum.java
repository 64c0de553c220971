package com.miremex.objectmodel.elements.database;

/**
 * The kind of a column type: OPTIONS_LIST and CODE are alternatives to a plain SQL type.
 */
public enum DatabaseColumnTypeEnum {

	/**
	 * Sql type.
	 */
	SQL,
	
	/**
	 * Values from {@link OMOptionElement} list.
	 */
	OPTIONS_LIST,
	
	/**
	 * A function for calculation the value.
	 */
	CODE
}
