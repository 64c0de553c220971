/*
 * Groups level elements of type E: children are typed as E, animation layer elements come back as
 * an ordered list, and the aggregator is itself a level element.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

import java.util.Collection;
import java.util.List;

public interface OMAbstractMarkupAggregator<E extends OMAbstractLevelElement> extends IOrderableContainer, IMarkupElement, OMAbstractLevelElement {

    @Override
    List<? extends OMAbstractAnimationLayerElement> getAnimationLayerElements();

    @Override
    Collection<E> getChildren();
}
