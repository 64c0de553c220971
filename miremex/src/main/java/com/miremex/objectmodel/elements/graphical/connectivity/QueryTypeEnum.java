package com.miremex.objectmodel.elements.graphical.connectivity;

/**
 * What a query reads: a whole table by its name, or the rows of an SQL statement.
 */
public enum QueryTypeEnum {
	TABLE, SQL
}
