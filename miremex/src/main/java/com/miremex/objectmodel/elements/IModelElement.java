package com.miremex.objectmodel.elements;

/**
 * The least any model element offers: its name and description.
 */
public interface IModelElement {
	public String getName();

	public String getDescription();
}
