package com.miremex.objectmodel.elements.experiment;

/**
 * A condition of an experiment: the Java expression that is checked and whether it is checked at
 * all.
 */
public class ConditionBase implements OMConditionBase {

	private boolean enabled = true;

	private String expression = "";

	public ConditionBase() {
	}

	/**
	 * A condition of the experiment; like a constraint, it keeps no link to the experiment.
	 */
	public ConditionBase(IExperiment experiment, boolean enabled, String expression) {
		this.enabled = enabled;
		this.expression = expression;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getExpression() {
		return expression;
	}

	@Override
	public void setExpression(String expression) {
		this.expression = expression;
	}
}
