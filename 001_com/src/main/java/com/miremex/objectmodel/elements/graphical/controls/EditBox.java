package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.references.VariableReference;

/**
 * An edit box, maybe limited to a numeric range, maybe linked to a variable.
 */
public class EditBox extends ControlWithText implements OMEditBox {

	private OMVariableReference link;

	private String maxValue;

	private String minValue;

	private boolean linkTo;

	public EditBox() {
		super();
	}

	@Override
	public String getDefaultValueCode() {
		return getCode("Default Value Code");
	}

	@Override
	public void setDefaultValueCode(String defaultValueCode) {
		setCode("Default Value Code", defaultValueCode);
	}

	@Override
	public VariableReference getLink() {
		return (VariableReference) link;
	}

	@Override
	public void setLink(OMVariableReference link) {
		OMVariableReference old = this.link;
		this.link = link;
		firePropertyChange("Link", old, link);
	}

	@Override
	public String getMaxValue() {
		return maxValue;
	}

	@Override
	public void setMaxValue(String maxValue) {
		String old = this.maxValue;
		this.maxValue = maxValue;
		firePropertyChange("Max Value", old, maxValue);
	}

	@Override
	public String getMinValue() {
		return minValue;
	}

	@Override
	public void setMinValue(String minValue) {
		String old = this.minValue;
		this.minValue = minValue;
		firePropertyChange("Min Value", old, minValue);
	}

	@Override
	public boolean isLinkTo() {
		return linkTo;
	}

	@Override
	public void setLinkTo(boolean linkTo) {
		boolean old = this.linkTo;
		this.linkTo = linkTo;
		firePropertyChange("Link To", old, linkTo);
	}
}
