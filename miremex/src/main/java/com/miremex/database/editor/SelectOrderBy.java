package com.miremex.database.editor;

/**
 * One term of an ORDER BY: a column, by name or by its 1-based position, and a direction.
 */
public class SelectOrderBy {

	public enum Type {
		ASC, DESC
	}

	private final String column;
	private final Type type;

	public SelectOrderBy(String column, Type type) {
		this.column = column;
		this.type = type;
	}

	public String toSQL() {
		// a position stays as it is
		return (column.matches("\\d+") ? column : com.miremex.database.DatabaseOMProcessor.quoteName(column)) + " " + type;
	}
}
