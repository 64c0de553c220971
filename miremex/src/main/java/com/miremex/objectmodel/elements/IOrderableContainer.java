/*
 * Graphical container whose animation-layer elements come back as an ordered List, and whose
 * default getGraphicalChildren returns that same list. Both views therefore hold the same elements
 * in the same order unless an implementation overrides the default.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collection;
import java.util.List;

public interface IOrderableContainer extends IGraphicalContainer {

	public List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements();

	@Override
	public default Collection<? extends OMAbstractGraphicalElement> getGraphicalChildren() {
		return getAnimationLayerElements();
	}

	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement parent);

	public void insertBefore(OMAbstractModelElement toInsert, OMAbstractModelElement beforeThis);

	public void moveBefore(OMAbstractModelElement toMove, OMAbstractModelElement beforeThis);
}
