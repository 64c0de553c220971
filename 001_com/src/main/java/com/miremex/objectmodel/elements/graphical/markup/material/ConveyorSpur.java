package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A spur at an offset along a conveyor, on its right or left side, where other conveyors join it.
 */
public class ConveyorSpur extends AbstractConveyorNode implements OMConveyorSpur {

	private double offset;

	private boolean onRightSide;

	public ConveyorSpur() {
		super();
	}

	public ConveyorSpur(String name) {
		super(name);
	}

	@Override
	public double getOffset() {
		return offset;
	}

	@Override
	public void setOffset(double offset) {
		double old = this.offset;
		this.offset = offset;
		firePropertyChange("Offset", old, offset);
	}

	@Override
	public boolean isOnRightSide() {
		return onRightSide;
	}

	@Override
	public void setOnRightSide(boolean onRightSide) {
		boolean old = this.onRightSide;
		this.onRightSide = onRightSide;
		firePropertyChange("On Right Side", old, onRightSide);
	}
}
