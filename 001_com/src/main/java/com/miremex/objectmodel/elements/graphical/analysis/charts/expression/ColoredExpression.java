package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.Expression;

/**
 * An expression shown in a chart under a title and in a colour.
 */
public class ColoredExpression extends Expression implements OMColoredExpression {

	private Integer color;

	private String title;

	public ColoredExpression() {
		super();
	}

	public ColoredExpression(String title, String expression, Integer color) {
		super();
		this.title = title;
		this.color = color;
		setExpression(expression);
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Color", old, color);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Title", old, title);
	}
}
