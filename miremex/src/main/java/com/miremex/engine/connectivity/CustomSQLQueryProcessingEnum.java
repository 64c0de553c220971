package com.miremex.engine.connectivity;

/**
 * Dialect options for custom SQL processing; each carries a display or matching text, and NONE
 * carries null, so callers of getText must handle null.
 */
public enum CustomSQLQueryProcessingEnum {
	MS_ACCESS("Microsoft Access"),
	MYSQL("mysql"),
	MARIADB("mariadb"),
	ORACLE("oracle"),
	POSTGRESQL("postgresql"),
	NONE(null);

	private final String text;

	public String getText() {
		return text;
	}

	CustomSQLQueryProcessingEnum(String text) {
		this.text = text;
	}

}
