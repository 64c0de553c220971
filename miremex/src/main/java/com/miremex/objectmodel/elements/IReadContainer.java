package com.miremex.objectmodel.elements;

import java.util.Collection;

/**
 * Read-only view; IContainer adds addModelElement and removeModelElement on top.
 */
public interface IReadContainer {
	/**
	 * Returns direct (lexical and clear of explicit links, which are NOT treated as containment links) nested children of any type. Commonly used to seek graphical elements
	 * @return the children
	 */
	public Collection<? extends OMAbstractModelElement> getChildren();
}
