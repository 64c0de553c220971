package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A network of paths and nodes at height z, along which agents and transporters move.
 */
public class Network extends AbstractNetwork<OMAbstractMarkup> implements OMNetwork {

	private double z;

	public Network() {
		this("network");
	}

	public Network(String name) {
		super(OMAbstractMarkup.class, name);
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public void setZ(double z) {
		double old = this.z;
		this.z = z;
		firePropertyChange("Z", old, z);
	}
}
