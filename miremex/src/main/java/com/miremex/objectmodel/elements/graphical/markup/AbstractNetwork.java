package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A network of markup: the nodes and the paths between them, held together.
 *
 * @param <E> the kind of markup it holds
 */
public abstract class AbstractNetwork<E extends OMAbstractMarkup> extends AbstractMarkupAggregator<E> implements OMAbstractNetwork<E> {

	protected AbstractNetwork(Class<E> elementType, String name) {
		super(elementType, name);
	}
}
