package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * A single value shown in a chart (a bar, a sector).
 */
public class DataItem extends ColoredExpression implements OMDataItem {

	public DataItem() {
		super();
	}

	public DataItem(String title, String expression, Integer color) {
		super(title, expression, color);
	}
}
