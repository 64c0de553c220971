package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A check box, maybe linked to a variable.
 */
public class CheckBox extends ControlWithText implements OMCheckBox {

	@Property("Label Text")
	private String labelText;

	private OMVariableReference link;

	private boolean linkTo;

	public CheckBox() {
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
