package com.miremex.objectmodel.elements.graphical.connectivity;

/**
 * A statement that inserts a row into a table: each pair gives a column and the value put there.
 */
public class Insert extends TableStatementElement {

	public Insert() {
		super();
	}
}
