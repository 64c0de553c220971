package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * Markup beside a road (a bus stop, a parking lot): it stands on the element that holds it.
 *
 * @param <P> the kind of element it stands on
 */
public abstract class AbstractSideRoadMarkup<P extends AbstractModelElement> extends AbstractRoadMarkup implements OMAbstractSideRoadMarkup {

	public AbstractSideRoadMarkup() {
		super();
	}

	public AbstractSideRoadMarkup(String name) {
		super(name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public P getParent() {
		return (P) super.getParent();
	}
}
