package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.engine.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns an update sets in the rows whose key column holds the key value: (column, value) pairs.
 */
public class MappingTable {

	private String keyValue;

	private final List<Pair<String, String>> mappingList = new ArrayList<>();

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public List<Pair<String, String>> getMappingList() {
		return mappingList;
	}

	public void addMappingPair(Pair<String, String> pair) {
		mappingList.add(pair);
	}
}
