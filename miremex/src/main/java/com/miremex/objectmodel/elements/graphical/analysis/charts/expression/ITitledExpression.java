package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

/**
 * A chart expression shown under a title.
 */
public interface ITitledExpression {
	String getTitle();

	void setTitle(String value);
}
