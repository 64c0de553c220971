package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;

/**
 * The base of the rectangular shapes that are turned around their top left corner.
 */
public abstract class AbstractCanvas extends AbstractShape implements OMAbstractCanvas {

	private double height = 100;

	private double width = 100;

	public AbstractCanvas() {
		super();
	}

	public AbstractCanvas(String name) {
		super(name);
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

	/**
	 * @return the box around the turned rectangle (x, y, width, height)
	 */
	@Override
	public GPrecisionRectangle getBounds() {
		return boundsOf(0, 0, width, 0, width, height, 0, height);
	}
}
