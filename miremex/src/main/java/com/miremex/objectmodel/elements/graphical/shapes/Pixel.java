package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A single point of colour at (x, y).
 */
public class Pixel extends AbstractShape {

	private Integer color = 0xFF000000;

	public Pixel() {
		super();
	}

	public Integer getColor() {
		return color;
	}

	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}
}
