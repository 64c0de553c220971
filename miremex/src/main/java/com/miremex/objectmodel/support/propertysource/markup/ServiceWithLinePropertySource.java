package com.miremex.objectmodel.support.propertysource.markup;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;

/**
 * The properties of services with a queue line: all are read and written by name.
 */
public class ServiceWithLinePropertySource extends ServicesPropertySource<ServiceWithLine> {

	public ServiceWithLinePropertySource(ServiceWithLine element) {
		super(element);
	}
}
