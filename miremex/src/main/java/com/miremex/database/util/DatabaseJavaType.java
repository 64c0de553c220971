/*
 * Maps each supported Java class to the JDBC type category it is stored as, and offers a reverse
 * lookup from a class to its constant.
 */
package com.miremex.database.util;

import java.math.BigDecimal;

/**
 * Supported Java data types by MireMex {@link com.miremex.engine.database.Database}.
 * 
 */

public enum DatabaseJavaType {
	BOOLEAN(boolean.class, DatabaseJDBCType.BOOLEAN),
	BYTE(byte.class, DatabaseJDBCType.TINYINT),
	SHORT(short.class, DatabaseJDBCType.SMALLINT),
	INTEGER(int.class, DatabaseJDBCType.INTEGER),
	LONG(long.class, DatabaseJDBCType.BIGINT),
	
	DOUBLE(double.class, DatabaseJDBCType.DOUBLE),
	BIGDECIMAL(BigDecimal.class, DatabaseJDBCType.DECIMAL),
	
	DATE(java.sql.Date.class, DatabaseJDBCType.DATE),
	TIME(java.sql.Time.class, DatabaseJDBCType.TIME),
	TIMESTAMP(java.sql.Timestamp.class, DatabaseJDBCType.TIMESTAMP),
	
	BYTE_ARRAY(byte[].class, DatabaseJDBCType.LONGVARBINARY),
	STRING(String.class, DatabaseJDBCType.LONGVARCHAR),
	
	OBJECT(Object.class, DatabaseJDBCType.OTHER);
	
	private final Class<?> javaType;
	private final DatabaseJDBCType jdbcType;
	
	DatabaseJavaType(Class<?> javaType, DatabaseJDBCType jdbcType) {
		this.javaType = javaType;
		this.jdbcType = jdbcType;
	}

	public Class<?> getJavaType() {
		return this.javaType;
	}
	
	public DatabaseJDBCType getDatabaseJDBCType() {
		return this.jdbcType;
	}
	
	/**
	 * Scans the constants in declaration order and compares with equals, so only an exact class
	 * matches: Integer.class misses the primitive INTEGER entry, a subclass gets nothing from
	 * OBJECT, and an unlisted or null class returns null.
	 */
	public static DatabaseJavaType valueOf(Class<?> javaType) {
		for (DatabaseJavaType type : values()) {
			if (type.getJavaType().equals(javaType)) {
				return type;
			}
		}
		
		return null;
	}
}
