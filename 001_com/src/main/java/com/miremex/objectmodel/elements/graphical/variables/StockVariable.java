package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A stock of system dynamics: its value accumulates its inflows less its outflows from its initial
 * value.
 */
public class StockVariable extends DynamicVariable implements OMStockVariable {

	private EquationStyleEnum equationStyle = EquationStyleEnum.custom;

	@Property("Expression")
	private String expression;

	private double height = 30;

	private String initialValue;

	private double width = 50;

	public StockVariable() {
		super();
	}

	@Override
	public EquationStyleEnum getEquationStyle() {
		return equationStyle;
	}

	@Override
	public void setEquationStyle(EquationStyleEnum equationStyle) {
		EquationStyleEnum old = this.equationStyle;
		this.equationStyle = equationStyle;
		firePropertyChange("Equation Style", old, equationStyle);
	}

	@Override
	public String getExpression() {
		return expression;
	}

	@Override
	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("Expression", old, expression);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
	}

	@Override
	public String getInitialValue() {
		return initialValue;
	}

	@Override
	public void setInitialValue(String initialValue) {
		String old = this.initialValue;
		this.initialValue = initialValue;
		firePropertyChange("Initial Value", old, initialValue);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}
}
