/*
 * Holds one hide test for a library block parameter: the parameter, a comparison operation and a
 * value. Each setter fires a change under "Operation", "Parameter" or "Value". ParameterEditor
 * gathers these conditions in a logical tree and parents them to itself.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;

/**
 * A condition under which a parameter of a library block is hidden: a parameter compared with a value.
 */
public class HideCondition extends AbstractModelElement implements OMHideCondition {

	private OperationEnum operation;

	private OMParameter parameter;

	private IStringCodeValue value;

	public HideCondition() {
		super();
	}

	/**
	 * Fields are set directly, so no change event fires here.
	 */
	public HideCondition(OMParameter parameter, OperationEnum operation, ICodeValue value) {
		super();
		this.parameter = parameter;
		this.operation = operation;
		// Any ICodeValue that is not an IStringCodeValue throws ClassCastException here; a null
		// value passes the cast.
		this.value = (IStringCodeValue) value;
	}

	@Override
	public OperationEnum getOperation() {
		return operation;
	}

	@Override
	public void setOperation(OperationEnum operation) {
		OperationEnum old = this.operation;
		this.operation = operation;
		firePropertyChange("Operation", old, operation);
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
	public IStringCodeValue getValue() {
		return value;
	}

	@Override
	public void setValue(IStringCodeValue value) {
		IStringCodeValue old = this.value;
		this.value = value;
		firePropertyChange("Value", old, value);
	}
}
