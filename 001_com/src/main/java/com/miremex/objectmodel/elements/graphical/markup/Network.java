package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A network of paths and nodes at height z, along which agents and transporters move.
 */
public class Network extends AbstractNetwork<OMAbstractMarkup> implements OMNetwork {

	public Network() {
		this("network");
	}

	public Network(String name) {
		super(OMAbstractMarkup.class, name);
	}
}
