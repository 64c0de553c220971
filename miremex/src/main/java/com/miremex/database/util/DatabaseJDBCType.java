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
	 * The {@link java.sql.JDBCType} of this type.
	 */
	public java.sql.JDBCType getJDBCType() {
		return java.sql.JDBCType.valueOf(typeCode);
	}

	/**
	 * The value a new row gets in a column of this type that must hold one and has no default of
	 * its own: zero, false or empty text; null for other types.
	 */
	public Object getDefaultValue() {
		switch (this) {
		case BOOLEAN:
			return Boolean.FALSE;
		case TINYINT:
		case SMALLINT:
		case INTEGER:
		case BIGINT:
		case REAL:
		case DOUBLE:
		case DECIMAL:
			return DatabaseUtils.autoConvert(0, this);
		case VARCHAR:
		case LONGVARCHAR:
			return "";
		default:
			return null;
		}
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
