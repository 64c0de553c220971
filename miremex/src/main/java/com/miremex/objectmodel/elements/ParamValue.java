/*
 * Pairs a parameter with the code value set for it, firing "Parameter" or "Value" when either
 * setter changes them. It has no children, and getFieldCount reports its single code field.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.Collection;
import java.util.Collections;

/**
 * The value an agent type, embedded agent or experiment gives to a parameter.
 */
public class ParamValue extends AbstractModelElement implements OMParamValue {

	private OMParameter parameter;

	@Property("Value")
	private ICodeValue value;

	public ParamValue() {
		super();
	}

	@Override
	public OMParameter getParameter() {
		return parameter;
	}

	@Override
	public void setParameter(OMParameter parameter) {
		OMParameter old = this.parameter;
		this.parameter = parameter;
		firePropertyChange("Parameter", old, parameter);
	}

	@Override
	public ICodeValue getValue() {
		return value;
	}

	@Override
	public void setValue(ICodeValue value) {
		ICodeValue old = this.value;
		this.value = value;
		firePropertyChange("Value", old, value);
	}

	/**
	 * @return 1: a parameter value holds one code field
	 */
	@Override
	public int getFieldCount() {
		return 1;
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return Collections.emptyList();
	}
}
