package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

/**
 * The value a parameter variation experiment gives one parameter: a fixed expression, or a range
 * run from one value to another by a step.
 */
public class RangeVariationParamValue extends FreeformParamValue implements OMRangeVariationParamValue {

	private ICodeValue from;

	private ICodeValue to;

	private ICodeValue step;

	private RangeVariationParamTypeEnum type = RangeVariationParamTypeEnum.FIXED;

	/**
	 * @param experiment the experiment the value belongs to, or null for a value not yet in one
	 */
	public RangeVariationParamValue(OMParamVariationExperiment experiment, OMParameter parameter) {
		super(experiment, parameter);
	}

	@Override
	public ICodeValue getFrom() {
		return from;
	}

	@Override
	public void setFrom(ICodeValue from) {
		this.from = from;
	}

	@Override
	public ICodeValue getTo() {
		return to;
	}

	@Override
	public void setTo(ICodeValue to) {
		this.to = to;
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
	public RangeVariationParamTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(RangeVariationParamTypeEnum type) {
		this.type = type;
	}

	/**
	 * A range has three fields (from, to, step); a fixed value has its expression.
	 */
	@Override
	public int getFieldCount() {
		return type == RangeVariationParamTypeEnum.RANGE ? 3 : super.getFieldCount();
	}

	@Override
	public ICodeValue getFieldValue(int index) {
		if (type != RangeVariationParamTypeEnum.RANGE) {
			return super.getFieldValue(index);
		}
		return switch (index) {
			case 0 -> from;
			case 1 -> to;
			case 2 -> step;
			default -> throw new IndexOutOfBoundsException(index);
		};
	}
}
