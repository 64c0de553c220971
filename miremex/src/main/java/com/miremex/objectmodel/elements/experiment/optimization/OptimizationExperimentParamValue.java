package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

/**
 * How an optimization experiment treats one parameter: fixed at its value, or searched between
 * its minimum and maximum by its step, starting from the suggested value.
 */
public class OptimizationExperimentParamValue implements OMOptimizationExperimentParamValue {

	private final OMParameter parameter;

	private OptimizationParamTypeEnum type = OptimizationParamTypeEnum.FIXED;

	private ICodeValue value;

	private ICodeValue min;

	private ICodeValue max;

	private ICodeValue step;

	private ICodeValue suggestedValue;

	public OptimizationExperimentParamValue(OMParameter parameter) {
		this.parameter = parameter;
	}

	@Override
	public OMParameter getParameter() {
		return parameter;
	}

	/**
	 * The fields in order: value, minimum, maximum, step and suggested value.
	 */
	@Override
	public int getFieldCount() {
		return 5;
	}

	/**
	 * @param index the position of the field, as in {@link #getFieldCount()}
	 */
	public ICodeValue getFieldValue(int index) {
		switch (index) {
			case 0: return value;
			case 1: return min;
			case 2: return max;
			case 3: return step;
			case 4: return suggestedValue;
			default: throw new IndexOutOfBoundsException(index);
		}
	}

	@Override
	public OptimizationParamTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(OptimizationParamTypeEnum type) {
		this.type = type;
	}

	@Override
	public ICodeValue getValue() {
		return value;
	}

	@Override
	public void setValue(ICodeValue value) {
		this.value = value;
	}

	@Override
	public ICodeValue getMin() {
		return min;
	}

	@Override
	public void setMin(ICodeValue min) {
		this.min = min;
	}

	@Override
	public ICodeValue getMax() {
		return max;
	}

	@Override
	public void setMax(ICodeValue max) {
		this.max = max;
	}

	@Override
	public ICodeValue getStep() {
		return step;
	}

	@Override
	public void setStep(ICodeValue step) {
		this.step = step;
	}

	@Override
	public ICodeValue getSuggestedValue() {
		return suggestedValue;
	}

	@Override
	public void setSuggestedValue(ICodeValue suggestedValue) {
		this.suggestedValue = suggestedValue;
	}
}
