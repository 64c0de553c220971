package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An expression shown in a chart under a title and in a colour.
 */
public class ColoredExpression extends Expression implements OMColoredExpression {

	@Property("Item Color")
	private Integer color;

	@Property("Item Title")
	private String title = "";

	private boolean expression2Flag;

	private String expression2;

	public ColoredExpression() {
		super();
	}

	public ColoredExpression(String title, String expression, Integer color) {
		super();
		this.title = title;
		this.color = color;
		setExpression(expression);
	}

	/**
	 * An item as files of earlier versions give it, with its second expression.
	 */
	public ColoredExpression(String title, String expression, String expression2, Integer color) {
		this(title, expression, color);
		this.expression2 = expression2;
	}

	@Override
	public Integer getColor() {
		return color;
	}

	@Override
	public void setColor(Integer color) {
		Integer old = this.color;
		this.color = color;
		firePropertyChange("Item Color", old, color);
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		firePropertyChange("Item Title", old, title);
	}

	/**
	 * Files of earlier versions give a chart item a second expression, and a flag whether it is used.
	 */
	public boolean isExpression2() {
		return expression2Flag;
	}

	public String getExpression2() {
		return expression2;
	}

	public void setExpression2(boolean expression2Flag) {
		boolean old = this.expression2Flag;
		this.expression2Flag = expression2Flag;
		firePropertyChange("Expression2 Flag", old, expression2Flag);
	}

	public void setExpression2(String expression2) {
		String old = this.expression2;
		this.expression2 = expression2;
		firePropertyChange("Expression2", old, expression2);
	}
}
