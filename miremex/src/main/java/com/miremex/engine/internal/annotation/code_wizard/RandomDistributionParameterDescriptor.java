package com.miremex.engine.internal.annotation.code_wizard;

import com.miremex.engine.MireMexInternalAPI;

/**
 * One parameter of a random distribution in the code wizard: its name, documentation, the value
 * entered and the checks of that value.
 */
@MireMexInternalAPI
public abstract class RandomDistributionParameterDescriptor<T> {

	private final String name;
	private final String javadoc;
	protected T value;
	@SuppressWarnings("rawtypes")
	private IFieldValidator[] validators;

	public RandomDistributionParameterDescriptor(String parameterName, String javadoc) {
		this.name = parameterName;
		this.javadoc = javadoc;
	}

	/**
	 * Parses the text entered
	 */
	public abstract T valueOf(String stringInput);

	public String getStringValue() {
		return String.valueOf(value);
	}

	public String getName() {
		return name;
	}

	public String getJavadoc() {
		return javadoc;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	@SuppressWarnings("rawtypes")
	public IFieldValidator[] getValidators() {
		return validators;
	}

	@SuppressWarnings("rawtypes")
	public void setValidators(IFieldValidator[] validators) {
		this.validators = validators;
	}
}
