/*
 * A rail network container that relies on the inherited aggregator for its markup children and
 * adds only a scale property that fires change events.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

/**
 * A railyard: the rail tracks, switches and stop lines of a rail network.
 */
public class Railyard extends AbstractMarkupAggregator<OMAbstractMarkup> implements OMRailyard {

	/**
	 * Stays 0.0 until setScale is called.
	 */
	private double scale;

	public Railyard() {
		// Construction without a name falls back to the name "railyard".
		this("railyard");
	}

	public Railyard(String name) {
		super(OMAbstractMarkup.class, name);
	}

	@Override
	public double getScale() {
		return scale;
	}

	@Override
	public void setScale(double scale) {
		double old = this.scale;
		this.scale = scale;
		firePropertyChange("Scale", old, scale);
	}
}
