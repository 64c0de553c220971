package com.miremex.objectmodel.elements.graphical.markup.material;

/**
 * A spur at an offset along a conveyor, on its right or left side, where other conveyors join it.
 */
public class ConveyorSpur extends AbstractConveyorNode implements OMConveyorSpur {

	private boolean onRightSide;

	public ConveyorSpur() {
		super();
	}

	public ConveyorSpur(String name) {
		super(name);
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
