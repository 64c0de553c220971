package com.miremex.objectmodel.elements.graphical.markup.fluid;

/**
 * A storage tank of the fluid library.
 */
public class StorageTank extends AbstractFluidMarkup implements OMStorageTank {

	private double diameter;

	private double height;

	public StorageTank() {
		super();
	}

	public StorageTank(String name) {
		super(name);
	}

	@Override
	public double getDiameter() {
		return diameter;
	}

	@Override
	public void setDiameter(double diameter) {
		double old = this.diameter;
		this.diameter = diameter;
		firePropertyChange("Diameter", old, diameter);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}
}
