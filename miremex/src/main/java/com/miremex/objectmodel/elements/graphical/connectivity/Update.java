package com.miremex.objectmodel.elements.graphical.connectivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement that updates the rows of a table: for each key value in the key column, the columns
 * its mapping table sets.
 */
public class Update extends TableStatementElement {

	private String keyColumn;

	private final List<MappingTable> mappingTables = new ArrayList<>();

	public Update() {
		super();
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	public void setKeyColumn(String keyColumn) {
		String old = this.keyColumn;
		this.keyColumn = keyColumn;
		firePropertyChange("Key Column", old, keyColumn);
	}

	public List<MappingTable> getMappingTables() {
		return mappingTables;
	}

	public void addMappingTable(MappingTable mappingTable) {
		mappingTables.add(mappingTable);
	}
}
