package com.miremex.engine.elements;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of one element of a generated class that the code generator computed and stored
 * with the class, by name.
 */
public class ElementDescriptor implements IElementDescriptor {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> properties = new LinkedHashMap<>();

	@Override
	public Collection<String> getPropertyNames() {
		return properties.keySet();
	}

	@Override
	public Object getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
