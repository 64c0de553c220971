package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * A part of a service group: a service unit or a queue path.
 */
public abstract class AbstractServicesElement extends AbstractMarkup implements OMAbstractServicesElement {

	public AbstractServicesElement() {
		super();
	}

	public AbstractServicesElement(String name) {
		super(name);
	}

	@Override
	public OMServices getServices() {
		return getParent() instanceof OMServices services ? services : null;
	}
}
