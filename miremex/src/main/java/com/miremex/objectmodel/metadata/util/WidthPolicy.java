package com.miremex.objectmodel.metadata.util;

/**
 * How wide a property's editor is laid out; an entry without one takes the width its layout gives.
 */
public enum WidthPolicy {
	/** The whole width of the section. */
	FULL
}
