/*
 * Groups OMAbstractMarkup children through AbstractMarkupAggregator and adds a height, z, which
 * starts at 0 and fires a "Z" change event when set; the no-argument constructor names the network
 * "conveyorNetwork".
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A conveyor network: the conveyors, their nodes and stations, at a height.
 */
public class ConveyorNetwork extends AbstractMarkupAggregator<OMAbstractMarkup> implements OMConveyorNetwork {

	private double z;

	public ConveyorNetwork() {
		this("conveyorNetwork");
	}

	public ConveyorNetwork(String name) {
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
