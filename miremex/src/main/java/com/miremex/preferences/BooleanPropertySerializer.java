/*
 * Stores a Boolean custom property as its text and reads it back with Boolean.valueOf.
 */
package com.miremex.preferences;

public class BooleanPropertySerializer extends ObjectPropertySerializer {
	public BooleanPropertySerializer(String customPropertyName) {
		super(customPropertyName);
	}

	/**
	 * @see com.miremex.preferences.ObjectPropertySerializer#getObject(java.lang.String)
	 */
	@Override
	protected Object getObject(String attributeValue) {
		// Any text other than "true" (in any case), including a missing attribute, reads as false.
		return Boolean.valueOf(attributeValue);
	}
}
