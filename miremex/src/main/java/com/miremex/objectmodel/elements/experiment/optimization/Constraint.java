package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.ConditionBase;

/**
 * A constraint of an optimization experiment: the expression, compared by its type with the bound.
 * The experiment passed to the constructors is the one it is made for; it keeps no link to it.
 */
public class Constraint extends ConditionBase implements OMConstraint {

	private ConstraintTypeEnum type;

	private double bound;

	public Constraint(OMOptimizationExperiment experiment, boolean enabled, String expression, ConstraintTypeEnum type, double bound) {
		setEnabled(enabled);
		setExpression(expression);
		this.type = type;
		this.bound = bound;
	}

	/**
	 * A copy of the given constraint for the experiment.
	 */
	public Constraint(OMOptimizationExperiment experiment, OMConstraint original) {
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
	public ConstraintTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(ConstraintTypeEnum type) {
		this.type = type;
	}
}
