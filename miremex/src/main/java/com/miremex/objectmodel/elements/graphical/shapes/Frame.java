package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The frame of an agent type's presentation: the area at (x, y) of the given size that the
 * window shows.
 */
public class Frame extends AbstractGraphicalElement implements OMFrame {

	private double width = 1000;

	private double height = 600;

	public Frame() {
		super();
	}

	public Frame(String name) {
		super(name);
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
