package com.miremex.engine.internal;

/**
 * Texts of the errors of the model database: queries, export and import of tables.
 * A text with <code>%s</code> placeholders is a format.
 */
public final class DatabaseMessages {

	private DatabaseMessages() {
	}

	public static final String TABLE_COUNTS_DIFFER = "Numbers of tables differ: %s %s, %s %s";
	public static final String COLUMN_COUNTS_DIFFER = "Numbers of columns differ: %s in the source table, %s in the target table";
	public static final String QUERY_FAILED = "Database query failed";
	public static final String MORE_THAN_ONE_ROW = "The query gives more than one row";
	public static final String NO_ROWS = "The query gives no rows";
	public static final String CANNOT_COPY_TABLE = "Cannot copy table %s to table %s";
	public static final String CANNOT_CONNECT = "Cannot connect to %s with driver %s";
	public static final String CANNOT_COPY_TABLES = "Cannot copy table %s to table %s";
	public static final String CANNOT_CREATE_TABLE = "Cannot create the table: %s";
	public static final String CANNOT_INSERT_ROW = "Cannot insert row %s";
	public static final String IN_COLUMN = "(column %s)";
}
