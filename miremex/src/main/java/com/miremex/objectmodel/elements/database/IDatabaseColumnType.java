package com.miremex.objectmodel.elements.database;

/**
 *  Base interface for elements which implement a database column type.
 */
public interface IDatabaseColumnType {
	
	/**
	 * Returns the SQL type name, alongside the kind returned by getType().
	 */
	public String getSQLType();
	
	public DatabaseColumnTypeEnum getType();

}
