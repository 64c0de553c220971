package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * A service group whose pedestrians wait in an area until a service unit is free.
 */
public class ServiceWithArea extends Services implements OMServiceWithArea {

	public ServiceWithArea() {
		super();
	}

	public ServiceWithArea(String name) {
		super(name);
	}
}
