package com.miremex.objectmodel.support.propertysource;

/**
 * The property source of a model element: its property values by property id.
 */
public interface IAMEPropertySource {
	Object getPropertyValue(Object propertyId);
}
