/*
 * Holds a named template with an element type and an optional list of property strings. Equality,
 * hash code and toString all use only the name.
 */
package com.miremex.templates;

import java.util.List;

public class ElementTemplate {
	public String name;
	public String elementType;
	// optional template properties
	public List<String> properties;

	public ElementTemplate() {
	}

	public ElementTemplate(String elementType, String name, List<String> properties) {
		this.elementType = elementType;
		this.name = name;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public String getElementType() {
		return elementType;
	}

	public List<String> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		// Templates with the same name are equal whatever their type or properties. Any other
		// object, null included, falls back to identity comparison and is never equal.
		if (obj instanceof ElementTemplate) {
			return ((ElementTemplate) obj).name.equals(name);
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProperties(List<String> properties) {
		this.properties = properties;
	}
}
