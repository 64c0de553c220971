package com.miremex.objectmodel.metadata;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.metadata.util.ReferenceInfo;

import java.lang.reflect.Field;

/**
 * What is known of one property of a kind of model element: its name, the field that holds it and
 * whether it holds references.
 *
 * @param <T> the kind of element
 */
public class PropertyEntry<T extends AbstractModelElement> {

	private final Class<T> ameClass;

	private final String propertyName;

	private final Field field;

	private final ReferenceInfo referenceInfo;

	public PropertyEntry(Class<T> ameClass, String propertyName, Field field, ReferenceInfo referenceInfo) {
		this.ameClass = ameClass;
		this.propertyName = propertyName;
		this.field = field;
		this.referenceInfo = referenceInfo;
	}

	public Class<T> getAmeClass() {
		return ameClass;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Field getField() {
		return field;
	}

	public ReferenceInfo getReferenceInfo() {
		return referenceInfo;
	}

	@Override
	public String toString() {
		return ameClass.getSimpleName() + "." + propertyName;
	}
}
