/*
 * Container that also exposes its graphical children; the wildcard element type lets callers read
 * elements but not add them.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collection;

public interface IGraphicalContainer extends IContainer {

	public Collection<? extends OMAbstractGraphicalElement> getGraphicalChildren();
}
