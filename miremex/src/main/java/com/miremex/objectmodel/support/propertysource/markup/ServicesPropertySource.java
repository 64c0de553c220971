package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

/**
 * The properties of a group of services: all are read and written by name.
 *
 * @param <T> the kind of service group
 */
public class ServicesPropertySource<T extends Services> extends AbstractModelElementPropertySource<T> {

	public ServicesPropertySource(T element) {
		super(element);
	}
}
