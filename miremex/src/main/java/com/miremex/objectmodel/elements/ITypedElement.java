package com.miremex.objectmodel.elements;

/**
 * A named element with a Java type given as code text.
 */
public interface ITypedElement {
	public String getName();

	public String getType();
}
