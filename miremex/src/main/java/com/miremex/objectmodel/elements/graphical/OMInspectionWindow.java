package com.miremex.objectmodel.elements.graphical;

/**
 * The inspection window of an element: a box in the diagram, placed by the user, that shows the
 * element's state in its colour theme.
 */
public interface OMInspectionWindow extends OMAbstractGraphicalElement {

	double getWidth();

	void setWidth(double width);

	double getHeight();

	void setHeight(double height);

	/**
	 * @return whether the window has been placed: only a placed window is drawn
	 */
	boolean isCoordinatesConfigured();

	InspectionWindowColorTheme getColorTheme();

	void setColorTheme(InspectionWindowColorTheme colorTheme);
}
