package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A sequence of values shown in a chart (a data set or a value over time).
 */
public class DataSequenceExpression extends ColoredExpression implements OMDataSequenceExpression {

	@Property("Item Value Expression")
	private String valueExpression;

	private boolean useValueExpression;

	public DataSequenceExpression() {
		super();
	}

	/**
	 * @param valueExpression the value to collect; an empty one leaves the expression in use
	 */
	public DataSequenceExpression(String title, String expression, String valueExpression, Integer color) {
		super(title, expression, color);
		this.valueExpression = valueExpression;
		this.useValueExpression = valueExpression != null && !valueExpression.isEmpty();
	}

	@Override
	public String getValueExpression() {
		return valueExpression;
	}

	@Override
	public void setValueExpression(String valueExpression) {
		String old = this.valueExpression;
		this.valueExpression = valueExpression;
		firePropertyChange("Item Value Expression", old, valueExpression);
	}

	@Override
	public boolean isUseValueExpression() {
		return useValueExpression;
	}

	@Override
	public void setUseValueExpression(boolean useValueExpression) {
		boolean old = this.useValueExpression;
		this.useValueExpression = useValueExpression;
		firePropertyChange("Item Is Value Expression", old, useValueExpression);
	}
}
