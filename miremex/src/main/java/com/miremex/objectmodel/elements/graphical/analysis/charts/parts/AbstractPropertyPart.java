package com.miremex.objectmodel.elements.graphical.analysis.charts.parts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;

/**
 * The base of the parts of a chart (area, legend, labels, bars): plain settings.
 */
public abstract class AbstractPropertyPart implements OMAbstractPropertyPart {

	private final OMAbstractChart parent;

	protected AbstractPropertyPart(OMAbstractChart parent) {
		this.parent = parent;
	}

	@Override
	public OMAbstractChart getParent() {
		return parent;
	}
}
