package com.miremex.objectmodel.elements;

/**
 * An element with an identifier unique within its workspace.
 */
public interface IUnique {
	public long getId();
}
