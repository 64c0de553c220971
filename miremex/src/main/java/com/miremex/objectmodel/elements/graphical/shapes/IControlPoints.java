package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A line whose control points may be shown for editing.
 */
public interface IControlPoints {
	boolean isControlPoints();

	void setControlPoints(boolean controlPoints);
}
