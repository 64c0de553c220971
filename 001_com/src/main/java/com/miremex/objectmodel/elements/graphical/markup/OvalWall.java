package com.miremex.objectmodel.elements.graphical.markup;

/**
 * An oval wall centred at (x, y) with two radii; a circle keeps both radii equal.
 */
public class OvalWall extends AbstractShapedWall implements OMOvalWall {

	private double radiusX = 50;

	private double radiusY = 50;

	private boolean circle;

	public OvalWall() {
		super();
	}

	public OvalWall(String name) {
		super(name);
	}

	@Override
	public boolean isCircle() {
		return circle;
	}

	/**
	 * Making the wall a circle gives it the horizontal radius in both directions.
	 */
	@Override
	public void setCircle(boolean circle) {
		boolean old = this.circle;
		this.circle = circle;
		firePropertyChange("Circle", old, circle);
		if (circle) {
			setRadiusY(radiusX);
		}
	}

	@Override
	public double getRadiusX() {
		return radiusX;
	}

	@Override
	public void setRadiusX(double radiusX) {
		double old = this.radiusX;
		this.radiusX = radiusX;
		firePropertyChange("Radius X", old, radiusX);
		if (circle && radiusY != radiusX) {
			setRadiusY(radiusX);
		}
	}

	@Override
	public double getRadiusY() {
		return radiusY;
	}

	@Override
	public void setRadiusY(double radiusY) {
		double old = this.radiusY;
		this.radiusY = radiusY;
		firePropertyChange("Radius Y", old, radiusY);
		if (circle && radiusX != radiusY) {
			setRadiusX(radiusY);
		}
	}
}
