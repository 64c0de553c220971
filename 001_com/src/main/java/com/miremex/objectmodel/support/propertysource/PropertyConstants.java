package com.miremex.objectmodel.support.propertysource;

/**
 * Names of properties that the property sources treat apart.
 */
public final class PropertyConstants {
	/** The name of a property that holds no value of its own (a place in the property sheet). */
	public static final String FAKE_PROPERTY = "FAKE";

	private PropertyConstants() {
	}

	public static boolean isFakeProperty(String propertyName) {
		return FAKE_PROPERTY.equals(propertyName);
	}
}
