package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A rectangle with rounded corners of the given radius.
 */
public class RoundRectangle extends Rectangle implements OMRoundRectangle {

	private double arcRadius = 10;

	public RoundRectangle() {
		super();
	}

	public RoundRectangle(String name) {
		super(name);
	}

	@Override
	public double getArcRadius() {
		return arcRadius;
	}

	@Override
	public void setArcRadius(double arcRadius) {
		double old = this.arcRadius;
		this.arcRadius = arcRadius;
		firePropertyChange("Arc Radius", old, arcRadius);
	}

	@Override
	public String getRadiusCode() {
		return getCode("Radius Code");
	}

	@Override
	public void setRadiusCode(String radiusCode) {
		setCode("Radius Code", radiusCode);
	}
}
