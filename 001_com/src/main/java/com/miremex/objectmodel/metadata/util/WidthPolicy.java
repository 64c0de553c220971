package com.miremex.objectmodel.metadata.util;

/**
 * How wide a property's editor is laid out: FULL takes the whole width of the property sheet.
 */
public enum WidthPolicy {
	FULL
}
