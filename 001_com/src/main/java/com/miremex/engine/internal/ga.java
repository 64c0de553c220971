package com.miremex.engine.internal;

/**
 * Texts of the errors of the model database: queries, export and import of tables.
 * A text with <code>%s</code> placeholders is a format.
 */
public final class ga {

	private ga() {
	}

	public static final String a = "Numbers of tables differ: %s %s, %s %s";
	public static final String b = "Numbers of columns differ: %s in the source table, %s in the target table";
	public static final String c = "Database query failed";
	public static final String d = "The query gives more than one row";
	public static final String e = "The query gives no rows";
	public static final String i = "Cannot copy table %s to table %s";
	public static final String j = "Cannot connect to %s with driver %s";
	public static final String k = "Cannot copy table %s to table %s";
	public static final String l = "Cannot create the table: %s";
	public static final String m = "Cannot insert row %s";
	public static final String n = "(column %s)";
}
