package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * A named area of the presentation that the view can be moved to.
 */
public class ViewArea extends AbstractGraphicalElement implements OMViewArea {

	private double height;

	private String title;

	private double width;

	public ViewArea() {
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
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Title", old, title);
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
