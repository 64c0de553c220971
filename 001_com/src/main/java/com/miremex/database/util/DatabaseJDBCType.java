package com.miremex.database.util;

import java.sql.Types;

/**
 * JDBC column types that the model database uses, each with its {@link java.sql.Types} code.
 */
public enum DatabaseJDBCType {
	BOOLEAN(Types.BOOLEAN),
	TINYINT(Types.TINYINT),
	SMALLINT(Types.SMALLINT),
	INTEGER(Types.INTEGER),
	BIGINT(Types.BIGINT),
	REAL(Types.REAL),
	DOUBLE(Types.DOUBLE),
	DECIMAL(Types.DECIMAL),
	DATE(Types.DATE),
	TIME(Types.TIME),
	TIMESTAMP(Types.TIMESTAMP),
	VARCHAR(Types.VARCHAR),
	LONGVARCHAR(Types.LONGVARCHAR),
	LONGVARBINARY(Types.LONGVARBINARY),
	OTHER(Types.OTHER);

	private final int typeCode;

	DatabaseJDBCType(int typeCode) {
		this.typeCode = typeCode;
	}

	/**
	 * The {@link java.sql.Types} code of this type.
	 */
	public int getVendorTypeNumber() {
		return typeCode;
	}

	/**
	 * The SQL type definition that the model database uses for this type when no precision is
	 * given, e.g. LONGVARCHAR for VARCHAR.
	 */
	public String getDefaultSQLTypeDefinition() {
		return DatabaseUtils.createSQLType(typeCode, 0, 0);
	}

	/**
	 * The constant with the given {@link java.sql.Types} code.
	 * 
	 * @throws IllegalArgumentException when no constant has that code
	 */
	public static DatabaseJDBCType valueOf(int typeCode) {
		for (DatabaseJDBCType type : values()) {
			if (type.typeCode == typeCode) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unsupported JDBC type code: " + typeCode);
	}
}
