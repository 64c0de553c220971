/*
 * Describes a bar chart over an ordinary dataset of data items, with bar settings and a scale
 * defined by a type plus from and to expressions.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;

public interface OMBarChart extends IBars, OMAbstractOrdinaryChart {

	public OMBars getBars();
	
	/**
	 * The scale bounds are Strings, so each bound is held as expression text rather than a number.
	 */
	public String getScaleFromExpression();

	public void setScaleFromExpression(String s);

	public String getScaleToExpression();
	
	public void setScaleToExpression(String s);

	public ScaleTypeEnum getScaleType();

	public void setScaleType(ScaleTypeEnum value);
	
}
