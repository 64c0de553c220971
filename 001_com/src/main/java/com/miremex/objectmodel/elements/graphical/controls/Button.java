package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A button that runs its action code when pressed.
 */
public class Button extends ControlWithText implements OMButton {

	@Property("Label Text")
	private String labelText;

	public Button() {
		super();
	}

	@Override
	public String getLabelCode() {
		return getCode("Label Code");
	}

	@Override
	public void setLabelCode(String labelCode) {
		setCode("Label Code", labelCode);
	}

	@Override
	public String getLabelText() {
		return labelText;
	}

	@Override
	public void setLabelText(String labelText) {
		String old = this.labelText;
		this.labelText = labelText;
		firePropertyChange("Label Text", old, labelText);
	}
}
