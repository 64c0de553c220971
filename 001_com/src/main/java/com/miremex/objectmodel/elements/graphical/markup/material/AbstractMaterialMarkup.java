package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;

/**
 * Material handling markup placed on a conveyor at an offset from its start: stations and positions.
 */
public abstract class AbstractMaterialMarkup extends AbstractMarkup implements OMAbstractMaterialMarkup {

	private double offset;

	public AbstractMaterialMarkup() {
		super();
	}

	public AbstractMaterialMarkup(String name) {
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
}
