package com.miremex.objectmodel.elements.graphical;

import java.beans.PropertyChangeEvent;

/**
 * The inspection window of an element, lying beside it in the diagram. It is drawn once it has been
 * placed, i.e. once its position is set.
 */
public class InspectionWindow extends AbstractGraphicalElement implements OMInspectionWindow {

	private double width = 200;

	private double height = 120;

	private boolean coordinatesConfigured;

	private InspectionWindowColorTheme colorTheme = InspectionWindowColorTheme.DEFAULT;

	public InspectionWindow() {
		super();
	}

	@Override
	public void setX(double x) {
		super.setX(x);
		setCoordinatesConfigured();
	}

	@Override
	public void setY(double y) {
		super.setY(y);
		setCoordinatesConfigured();
	}

	private void setCoordinatesConfigured() {
		boolean old = coordinatesConfigured;
		coordinatesConfigured = true;
		firePropertyChange("Coordinates Configured", old, true);
	}

	@Override
	public boolean isCoordinatesConfigured() {
		return coordinatesConfigured;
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

	@Override
	public InspectionWindowColorTheme getColorTheme() {
		return colorTheme;
	}

	@Override
	public void setColorTheme(InspectionWindowColorTheme colorTheme) {
		InspectionWindowColorTheme old = this.colorTheme;
		this.colorTheme = colorTheme;
		firePropertyChange("INSPECTION_WINDOW_COLOR_THEME", old, colorTheme);
	}

	/**
	 * Fires the change even where the old and new values are equal (a theme handed on from the
	 * model to each placed window).
	 */
	public void firePropertyChangeWithoutCheck(String propertyName, Object oldValue, Object newValue) {
		firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
	}
}
