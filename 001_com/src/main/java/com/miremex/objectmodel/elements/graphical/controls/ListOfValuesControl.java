package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.references.OMVariableReference;
import com.miremex.objectmodel.elements.references.VariableReference;

/**
 * A control that offers a list of values, maybe linked to a variable.
 */
public abstract class ListOfValuesControl extends ControlWithText implements OMListOfValuesControl {

	private OMVariableReference link;

	private String[] values;

	private boolean linkTo;

	public ListOfValuesControl() {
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
	public String[] getValues() {
		return values;
	}

	@Override
	public void setValues(String[] values) {
		String[] old = this.values;
		this.values = values;
		firePropertyChange("Values", old, values);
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
