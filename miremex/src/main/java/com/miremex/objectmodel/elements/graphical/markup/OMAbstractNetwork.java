/*
 * A network aggregator whose children must be markup elements of type E.
 */
package com.miremex.objectmodel.elements.graphical.markup;

public interface OMAbstractNetwork<E extends OMAbstractMarkup> extends IMarkupElement, INetwork, MarkupAggregator, OMAbstractMarkupAggregator<E> {
}
