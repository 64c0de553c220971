package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A rectangular wall with its top left corner at (x, y).
 */
public class RectangleWall extends AbstractShapedWall implements OMRectangleWall {

	private double width = 100;

	private double height = 100;

	public RectangleWall() {
		super();
	}

	public RectangleWall(String name) {
		super(name);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double value) {
		double old = width;
		width = value;
		firePropertyChange("Width", old, value);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double value) {
		double old = height;
		height = value;
		firePropertyChange("Height", old, value);
	}
}
