package com.miremex.objectmodel.elements.graphical.shapes.lines;

/**
 * A curve drawn smoothly through the points of a polyline; its control points may be shown for
 * editing.
 */
public class Curve extends Polyline implements OMCurve {

	private boolean controlPoints;

	public Curve() {
		super();
	}

	public Curve(String name) {
		super(name);
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	@Override
	public void setControlPoints(boolean value) {
		boolean old = controlPoints;
		controlPoints = value;
		firePropertyChange("Control Points", old, value);
	}
}
