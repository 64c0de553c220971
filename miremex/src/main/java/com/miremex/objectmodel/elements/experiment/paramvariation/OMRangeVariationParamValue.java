/*
 * Extends the freeform entry with a range given by from, to and step as ICodeValue fields, plus a
 * RangeVariationParamTypeEnum kind.
 */
package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.ICodeValue;

public interface OMRangeVariationParamValue extends OMFreeformParamValue {

	ICodeValue getFrom();

	void setFrom(ICodeValue from);

	ICodeValue getStep();

	void setStep(ICodeValue step);

	ICodeValue getTo();

	void setTo(ICodeValue to);

	RangeVariationParamTypeEnum getType();

	void setType(RangeVariationParamTypeEnum type);
}
