/*
 * Stores the settings of an area's slope: a type, which defaults to SlopeTypeEnum.dz, and the
 * angleX, angleZ, slopeX, slopeY, dX, dY and dZ values. Each setter fires a property change under
 * its own name with the old and new value. Nothing here derives one value from another; the class
 * only finds its area and level through its parent.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

/**
 * The slope of an area: the area rises by dZ from its low side to its high side, given by the
 * rise or by the angles, with the slope's direction at (slopeX, slopeY).
 */
public class Slope extends AbstractGraphicalElement implements OMSlope {

	private SlopeTypeEnum type = SlopeTypeEnum.dz;

	private double angleX;

	private double angleZ;

	private double slopeX;

	private double slopeY;

	private double dX;

	private double dY;

	private double dZ;

	public Slope() {
		super();
	}

	public Slope(String name) {
		super(name);
	}

	/**
	 * @return the area the slope belongs to
	 */
	@Override
	public AbstractAreaMarkup getArea() {
		// Returns null when the parent is missing or of another type. getLevel then returns null
		// too.
		return getParent() instanceof AbstractAreaMarkup area ? area : null;
	}

	@Override
	public OMLevel getLevel() {
		// Typed as OMAbstractAreaMarkup, so the lookup relies only on that interface's getLevel.
		OMAbstractAreaMarkup area = getArea();
		return area == null ? null : area.getLevel();
	}

	@Override
	public SlopeTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(SlopeTypeEnum value) {
		// The old value is read before assignment so listeners receive both values. Every setter
		// below follows the same order.
		SlopeTypeEnum old = type;
		type = value;
		firePropertyChange("Slope Type", old, value);
	}

	@Override
	public double getAngleX() {
		return angleX;
	}

	@Override
	public void setAngleX(double value) {
		double old = angleX;
		angleX = value;
		firePropertyChange("Angle X", old, value);
	}

	@Override
	public double getAngleZ() {
		return angleZ;
	}

	@Override
	public void setAngleZ(double value) {
		double old = angleZ;
		angleZ = value;
		firePropertyChange("Angle Z", old, value);
	}

	@Override
	public double getSlopeX() {
		return slopeX;
	}

	@Override
	public void setSlopeX(double value) {
		double old = slopeX;
		slopeX = value;
		firePropertyChange("Slope X", old, value);
	}

	@Override
	public double getSlopeY() {
		return slopeY;
	}

	@Override
	public void setSlopeY(double value) {
		double old = slopeY;
		slopeY = value;
		firePropertyChange("Slope Y", old, value);
	}

	@Override
	public double getDX() {
		return dX;
	}

	@Override
	public void setDX(double value) {
		double old = dX;
		dX = value;
		// The fired names "dX", "dY" and "dZ" must stay as listeners expect them. Values are
		// stored without any range check.
		firePropertyChange("dX", old, value);
	}

	@Override
	public double getDY() {
		return dY;
	}

	@Override
	public void setDY(double value) {
		double old = dY;
		dY = value;
		firePropertyChange("dY", old, value);
	}

	@Override
	public double getDZ() {
		return dZ;
	}

	@Override
	public void setDZ(double value) {
		double old = dZ;
		dZ = value;
		firePropertyChange("dZ", old, value);
	}
}
