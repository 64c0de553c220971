package com.miremex.ui;

/**
 * A parameter varied by a Monte Carlo experiment, as entered on its wizard page: name, type, number of values and
 * default value.
 */
public class ExperimentVariable {

	private final String name;
	private final String type;
	private final int valueCount;
	private final String defaultValue;

	public ExperimentVariable(String name, String type, int valueCount, String defaultValue) {
		this.name = name;
		this.type = type;
		this.valueCount = valueCount;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getValueCount() {
		return valueCount;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
