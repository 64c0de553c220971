/*
 * Shape kinds, each paired with the lowercase string returned by getValue.
 */
package com.miremex.ui;

public enum ShapeType {

	LINE("line"), //$NON-NLS-1$
	RECTANGLE("rectangle"); //$NON-NLS-1$

	private String value;

	ShapeType(String literal) {
		value = literal;
	}

	public String getValue() {
		return value;
	}
}
