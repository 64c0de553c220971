/*
 * Names the key and value columns of a table that is read as a map, with each column's type kept
 * as a string. Each setter fires a property change named after its field, for example "Key Column
 * Name".
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

/**
 * A table read as a map: the column of the keys and the column of the values, each with its type.
 */
public class KeyValueTable extends TableStatementElement {

	/**
	 * All four fields start as null and stay null until they are set.
	 */
	private String keyColumnName;

	private String valueColumnName;

	/**
	 * The types are free strings; this class does not check them against the column names or the
	 * table.
	 */
	private String keyColumnType;

	private String valueColumnType;

	public KeyValueTable() {
		super();
	}

	public String getKeyColumnName() {
		return keyColumnName;
	}

	public void setKeyColumnName(String keyColumnName) {
		String old = this.keyColumnName;
		this.keyColumnName = keyColumnName;
		// Fires "Key Column Name" with the old and new names; the other setters follow the same
		// pattern with their own event names.
		firePropertyChange("Key Column Name", old, keyColumnName);
	}

	public String getValueColumnName() {
		return valueColumnName;
	}

	public void setValueColumnName(String valueColumnName) {
		String old = this.valueColumnName;
		this.valueColumnName = valueColumnName;
		firePropertyChange("Value Column Name", old, valueColumnName);
	}

	public String getKeyColumnType() {
		return keyColumnType;
	}

	public void setKeyColumnType(String keyColumnType) {
		String old = this.keyColumnType;
		this.keyColumnType = keyColumnType;
		firePropertyChange("Key Column Type", old, keyColumnType);
	}

	public String getValueColumnType() {
		return valueColumnType;
	}

	public void setValueColumnType(String valueColumnType) {
		String old = this.valueColumnType;
		this.valueColumnType = valueColumnType;
		firePropertyChange("Value Column Type", old, valueColumnType);
	}
}
