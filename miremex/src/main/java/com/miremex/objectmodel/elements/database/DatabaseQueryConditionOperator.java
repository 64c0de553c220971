/*
 * Comparison operators that a query condition applies between its column and its value.
 */
package com.miremex.objectmodel.elements.database;

public enum DatabaseQueryConditionOperator
{
	EQUALS,
	NOT_EQUAL,
	GREATER,
	GREATER_OR_EQUAL,
	LESS,
	LESS_OR_EQUAL,
	LIKE
}
