package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

/**
 * The value a parameter variation experiment gives one parameter as a single expression.
 */
public class FreeformParamValue implements OMFreeformParamValue {

	private final OMParamVariationExperiment experiment;

	private final OMParameter parameter;

	private ICodeValue expression;

	/**
	 * @param experiment the experiment the value belongs to, or null for a value not yet in one
	 */
	public FreeformParamValue(OMParamVariationExperiment experiment, OMParameter parameter) {
		this.experiment = experiment;
		this.parameter = parameter;
	}

	@Override
	public OMParameter getParameter() {
		return parameter;
	}

	@Override
	public ICodeValue getExpression() {
		return expression;
	}

	@Override
	public void setExpression(ICodeValue expression) {
		this.expression = expression;
	}

	/**
	 * The one field is the expression.
	 */
	@Override
	public int getFieldCount() {
		return 1;
	}

	/**
	 * @param index the position of the field, as in {@link #getFieldCount()}
	 */
	public ICodeValue getFieldValue(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException(index);
		}
		return expression;
	}
}
