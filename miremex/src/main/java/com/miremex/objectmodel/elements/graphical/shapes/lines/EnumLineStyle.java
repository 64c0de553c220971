package com.miremex.objectmodel.elements.graphical.shapes.lines;

/** Enumeration of line styles. */
public enum EnumLineStyle {
	/**
	 * Reordering these constants changes their ordinal values.
	 */
	SOLID,
	DOTTED,
	DASHED
}
