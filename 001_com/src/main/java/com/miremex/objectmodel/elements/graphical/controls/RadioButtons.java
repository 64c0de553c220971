package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A group of radio buttons, one a value.
 */
public class RadioButtons extends ListOfValuesControl implements OMRadioButtons {

	private OrientationEnum orientation = OrientationEnum.VERTICAL;


	public RadioButtons() {
		super();
	}

	@Override
	public OrientationEnum getOrientation() {
		return orientation;
	}

	@Override
	public void setOrientation(OrientationEnum orientation) {
		OrientationEnum old = this.orientation;
		this.orientation = orientation;
		firePropertyChange("Orientation", old, orientation);
	}

	@Override
	public boolean isVertical() {
		return orientation == OrientationEnum.VERTICAL;
	}
}
