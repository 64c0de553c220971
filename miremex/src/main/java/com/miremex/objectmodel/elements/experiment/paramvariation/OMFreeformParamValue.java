/*
 * Holds one parameter's freeform variation entry: an ICodeValue expression tied to an OMParameter,
 * which its doc says one variation may not share with another.
 */
package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.experiment.OMAbstractComplexParameterValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

public interface OMFreeformParamValue extends OMAbstractComplexParameterValue {

	ICodeValue getExpression();

	void setExpression(ICodeValue expression);

	int getFieldCount();

	/**
	 * A single value can not be referenced by multiple variations
	 */
	OMParameter getParameter();

}
