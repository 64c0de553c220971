/*
 * Holds one parameter's optimization settings: the minimum, maximum, step, suggested value and
 * value are each ICodeValue fields, with an OptimizationParamTypeEnum kind beside them.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.experiment.OMAbstractComplexParameterValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

public interface OMOptimizationExperimentParamValue extends OMAbstractComplexParameterValue {

	int getFieldCount();

	ICodeValue getMax();

	void setMax(ICodeValue max);

	ICodeValue getMin();

	void setMin(ICodeValue min);

	/**
	 * A single value can not be referenced by multiple variations
	 */
	OMParameter getParameter();

	ICodeValue getStep();

	void setStep(ICodeValue step);

	ICodeValue getSuggestedValue();

	void setSuggestedValue(ICodeValue suggestedValue);

	/**
	 * The kind is one of continuous, discrete, boolean or fixed.
	 */
	OptimizationParamTypeEnum getType();

	void setType(OptimizationParamTypeEnum type);

	ICodeValue getValue();

	void setValue(ICodeValue value);

}
