package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;

/**
 * A straight line from (x, y, z) to (x + dx, y + dy, z + dz).
 */
public class Line extends BaseLine implements OMLine {

	private double dx = 50;

	private double dy;

	private double dz;

	public Line() {
		super();
	}

	public Line(String name) {
		super(name);
	}

	@Override
	public double getDX() {
		return dx;
	}

	@Override
	public void setDX(double dx) {
		double old = this.dx;
		this.dx = dx;
		firePropertyChange("dX", old, dx);
	}

	@Override
	public double getDY() {
		return dy;
	}

	@Override
	public void setDY(double dy) {
		double old = this.dy;
		this.dy = dy;
		firePropertyChange("dY", old, dy);
	}

	@Override
	public double getDZ() {
		return dz;
	}

	@Override
	public void setDZ(double dz) {
		double old = this.dz;
		this.dz = dz;
		firePropertyChange("dZ", old, dz);
	}

	/**
	 * @return the length of the line in space
	 */
	public double getLength() {
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Override
	public GPrecisionRectangle getBounds() {
		return boundsOf(0, 0, dx, dy);
	}
}
