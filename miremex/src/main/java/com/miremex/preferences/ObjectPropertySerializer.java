/*
 * Base for custom-property serializers that write a value as a single empty element, named after
 * the property, carrying a Value attribute. Subclasses supply getObject to convert the attribute
 * text back into an object, and they can override getString.
 */
package com.miremex.preferences;

import com.miremex.objectmodel.elements.WorkspaceContext;

import org.jdom2.Element;

public abstract class ObjectPropertySerializer implements ICustomPropertySerializer {
	private final String customPropertyName;

	public ObjectPropertySerializer(String customPropertyName) {
		this.customPropertyName = customPropertyName;
	}

	@Override
	public final Object deserialize(WorkspaceContext context, Element customPropElement) {
		// Only an element named exactly after this property is accepted; any other throws
		// IllegalArgumentException.
		if (!customPropElement.getName().equals(getCustomPropertyName()))
			throw new IllegalArgumentException();
		// A missing Value attribute reaches getObject as null.
		String attributeValue = customPropElement.getAttributeValue("Value");
		return getObject(attributeValue);
	}

	protected abstract Object getObject(String attributeValue) ;

	@Override
	public final String getCustomPropertyName() {
		return customPropertyName;
	}

	@Override
	public final String serialize(Object value) {
		// For property "x" and value true this writes <x Value="true"/>. The text is inserted as
		// it stands, and a null value becomes "null".
		return "<" + customPropertyName + " Value=\"" + getString(value) + "\"/>";
	}

	protected String getString(Object value) {
		return String.valueOf(value);
	}
}
