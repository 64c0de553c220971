package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * The base of the rectangular shapes that are turned around their top left corner.
 */
public abstract class AbstractCanvas extends AbstractShape implements OMAbstractCanvas {

	private double height;

	private double width;

	public AbstractCanvas() {
		super();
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

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}
}
