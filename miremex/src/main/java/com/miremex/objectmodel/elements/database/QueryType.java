package com.miremex.objectmodel.elements.database;

/**
 * Type of the result of a database query.
 * 
 */
public enum QueryType {
	
	/**
	 * Return unique value from selected table.
	 */
	SELECT_UNIQUE_VALUE,
	
	/**
	 * Return first value from selected table.
	 */
	SELECT_FIRST_VALUE,
	
	/**
	 * Return list of values from selected table.
	 */
	SELECT_LIST_OF_VALUES,
	
	/**
	 * Return count of values from selected table.
	 */
	SELECT_COUNT,
	
	/**
	 * Return if any values from selected table are exists.
	 */
	CHECK_EXISTS,
	
	
	/**
	 * Get records from database table selected query result.
	 */
	SELECT_RECORDS,
	
	/**
	 * For iteration by database records returned on query execution
	 */
	ITERATE_OVER_RECORDS;

}
