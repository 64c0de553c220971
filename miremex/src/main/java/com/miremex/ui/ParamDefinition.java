package com.miremex.ui;

/**
 * A calibration criterion entered on the calibration page: its name, its type and the expression
 * (in the root agent) of the deviation of the model from the observed data that the calibration
 * minimizes.
 */
public class ParamDefinition {

	public enum CalibrationType {
		PRIMARY,
		SECONDARY
	}

	private final String name;
	private final CalibrationType type;
	private final String expression;

	public ParamDefinition(String name, CalibrationType type, String expression) {
		this.name = name;
		this.type = type;
		this.expression = expression;
	}

	public String getName() {
		return name;
	}

	public CalibrationType getType() {
		return type;
	}

	public String getExpression() {
		return expression;
	}
}
