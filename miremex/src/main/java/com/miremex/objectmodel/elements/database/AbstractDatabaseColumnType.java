package com.miremex.objectmodel.elements.database;

/**
 * A column type of a given kind with its SQL type definition, e.g. SQL with VARCHAR(40).
 */
public abstract class AbstractDatabaseColumnType implements IDatabaseColumnType {

	private final DatabaseColumnTypeEnum type;
	private final String sqlType;

	protected AbstractDatabaseColumnType(DatabaseColumnTypeEnum type, String sqlType) {
		this.type = type;
		this.sqlType = sqlType;
	}

	@Override
	public String getSQLType() {
		return sqlType;
	}

	@Override
	public DatabaseColumnTypeEnum getType() {
		return type;
	}

	@Override
	public String toString() {
		return sqlType;
	}
}
