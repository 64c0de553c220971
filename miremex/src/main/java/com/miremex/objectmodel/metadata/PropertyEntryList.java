package com.miremex.objectmodel.metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

/**
 * The properties of a kind of model element, in the order of their fields, found by name.
 */
public class PropertyEntryList {

	private final Map<String, PropertyEntry<?>> entries = new LinkedHashMap<>();

	public PropertyEntryList(List<PropertyEntry<?>> entries) {
		for (PropertyEntry<?> entry : entries) {
			this.entries.putIfAbsent(entry.getPropertyName(), entry);
		}
	}

	/**
	 * @return the property of that name, or {@code null}
	 */
	public PropertyEntry<?> getPropertyEntry(String propertyName) {
		return entries.get(propertyName);
	}

	public List<PropertyEntry<?>> getPropertyEntries() {
		return Collections.unmodifiableList(new ArrayList<>(entries.values()));
	}
}
