/*
 * Immutable rule pairing a condition on one property with a value check on another: when the
 * condition holds for the condition property's value, the value property must pass the checker, or
 * the error message is reported against the value property.
 */
package com.miremex.objectmodel.support.indication.checking;

public final class Link {
	private final Condition condition;
	private final ValueChecker valueChecker;
	private final String conditionProperty;
	private final String valueProperty;
	private final String error;
	
	public Link(String conditionProperty, String valueProperty, Condition condition, ValueChecker valueChecker, String error) {
		this.conditionProperty = conditionProperty;
		this.valueProperty = valueProperty;
		this.condition = condition;
		this.valueChecker = valueChecker;
		this.error = error;
	}

	public Condition getCondition() {
		return condition;
	}

	public String getConditionProperty() {
		return conditionProperty;
	}

	public String getValueProperty() {
		return valueProperty;
	}

	public ValueChecker getValueChecker() {
		return valueChecker;
	}

	public String getError() {
		return error;
	}
}
