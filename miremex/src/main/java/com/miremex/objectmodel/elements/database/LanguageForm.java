package com.miremex.objectmodel.elements.database;

/**
 * The language in which a database query is written: QueryDSL Java code or SQL text.
 */
public enum LanguageForm {
	QUERY_DSL,
	SQL
}
