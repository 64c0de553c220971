package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the statements on a database table (query, key-value table, insert, update): the code
 * of the database and the name of the table, and the pairs that map columns to fields or values.
 */
public abstract class TableStatementElement extends AbstractGraphicalElement {

	@Property("Database Code")
	private String databaseCode;

	private String tableName;

	private final List<Pair<String, String>> mappingList = new ArrayList<>();

	public TableStatementElement() {
		super();
	}

	public String getDatabaseCode() {
		return databaseCode;
	}

	public void setDatabaseCode(String databaseCode) {
		String old = this.databaseCode;
		this.databaseCode = databaseCode;
		firePropertyChange("Database Code", old, databaseCode);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		String old = this.tableName;
		this.tableName = tableName;
		firePropertyChange("Table Name", old, tableName);
	}

	/**
	 * @return the (column, field or value) pairs in their order
	 */
	public List<Pair<String, String>> getMappingList() {
		return mappingList;
	}

	public void addMappingPair(Pair<String, String> pair) {
		mappingList.add(pair);
	}
}
