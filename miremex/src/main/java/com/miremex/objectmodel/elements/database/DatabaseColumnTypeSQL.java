package com.miremex.objectmodel.elements.database;

/**
 * A column type given by its SQL type definition, e.g. INTEGER or VARCHAR(40).
 */
public class DatabaseColumnTypeSQL extends AbstractDatabaseColumnType {

	public DatabaseColumnTypeSQL(String sqlType) {
		super(DatabaseColumnTypeEnum.SQL, sqlType);
	}
}
