package com.miremex.objectmodel.elements.graphical.markup.road;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * Markup placed along a road at an offset from its start, on its forward or backward side: stop
 * lines, bus stops, parking lots.
 */
public abstract class AbstractRoadMarkup extends AbstractMarkup implements OMAbstractRoadMarkup {

	private double offset;

	private boolean onForwardSide;

	public AbstractRoadMarkup() {
		super();
	}

	public AbstractRoadMarkup(String name) {
		super(name);
	}

	@Override
	public double getOffset() {
		return offset;
	}

	@Override
	public void setOffset(double offset) {
		double old = this.offset;
		this.offset = offset;
		firePropertyChange("Offset", old, offset);
	}

	@Override
	public boolean isOnForwardSide() {
		return onForwardSide;
	}

	@Override
	public void setOnForwardSide(boolean onForwardSide) {
		boolean old = this.onForwardSide;
		this.onForwardSide = onForwardSide;
		firePropertyChange("On Forward Side", old, onForwardSide);
	}
}
