package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ConditionBase;

/**
 * A requirement of an optimization experiment: the expression, compared by its type with the bound.
 * The experiment passed to the constructors is the one it is made for; it keeps no link to it.
 */
public class Requirement extends ConditionBase implements OMRequirement {

	private RequirementTypeEnum type;

	private double bound;

	public Requirement(OMOptimizationExperiment experiment, boolean enabled, String expression, RequirementTypeEnum type, double bound) {
		setEnabled(enabled);
		setExpression(expression);
		this.type = type;
		this.bound = bound;
	}

	/**
	 * A copy of the given requirement for the experiment.
	 */
	public Requirement(OMOptimizationExperiment experiment, OMRequirement original) {
		this(experiment, original.isEnabled(), original.getExpression(), original.getType(), original.getBound());
	}

	@Override
	public double getBound() {
		return bound;
	}

	@Override
	public void setBound(double bound) {
		this.bound = bound;
	}

	@Override
	public RequirementTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(RequirementTypeEnum type) {
		this.type = type;
	}
}
