package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IStringCodeValue;

/**
 * A value of a parameter set in advance (a choice of a parameter editor).
 */
public class PredefParamValue extends AbstractModelElement implements OMPredefParamValue {


	private IStringCodeValue value;

	public PredefParamValue() {
		super();
	}

	/**
	 * @return 1: a predefined value holds one code field
	 */
	@Override
	public int getFieldCount() {
		return 1;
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
