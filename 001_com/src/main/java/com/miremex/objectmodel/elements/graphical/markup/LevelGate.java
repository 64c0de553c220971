package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A gate between levels: a line from (x, y) by (dx, dy); pedestrians that reach it go on at the gate
 * paired with it (the gate named by its code).
 */
public class LevelGate extends AbstractLevelLineElement implements OMLevelGate {

	private double dX;

	private double dY;

	public LevelGate() {
		super();
	}

	public LevelGate(String name) {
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
	public String getPairedGateCode() {
		return getCode("Paired Gate Code");
	}

	@Override
	public void setPairedGateCode(String pairedGateCode) {
		setCode("Paired Gate Code", pairedGateCode);
	}
}
