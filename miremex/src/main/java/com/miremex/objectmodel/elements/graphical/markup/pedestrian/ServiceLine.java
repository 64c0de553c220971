/*
 * Service unit drawn as a line from its inherited position by the offset (dX, dY), optionally
 * usable both ways; each setter fires a property change with the old and new values.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A service line: pedestrians are served while they cross it (from (x, y) by (dx, dy)).
 */
public class ServiceLine extends AbstractServiceUnit implements OMServiceLine {

	/**
	 * Offsets start at 0, so a new line has zero length; they carry no editor annotations.
	 */
	private double dX;

	private double dY;

	@Property("Path bidirection")
	private boolean bidirectional;

	public ServiceLine() {
		super();
	}

	public ServiceLine(String name) {
		super(name);
	}

	@Override
	public double getDX() {
		return dX;
	}

	@Override
	public void setDX(double dX) {
		double old = this.dX;
		this.dX = dX;
		firePropertyChange("dX", old, dX);
	}

	@Override
	public double getDY() {
		return dY;
	}

	@Override
	public void setDY(double dY) {
		double old = this.dY;
		this.dY = dY;
		firePropertyChange("dY", old, dY);
	}

	@Override
	public boolean isBidirectional() {
		return bidirectional;
	}

	@Override
	public void setBidirectional(boolean bidirectional) {
		boolean old = this.bidirectional;
		this.bidirectional = bidirectional;
		// Fires under "Path bidirection", matching the field's @Property string.
		firePropertyChange("Path bidirection", old, bidirectional);
	}
}
