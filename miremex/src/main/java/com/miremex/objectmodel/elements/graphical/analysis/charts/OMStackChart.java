/*
 * Describes a stack chart over an ordinary dataset, with bar settings and a scale type. Unlike
 * OMBarChart, it declares only a to expression and no from expression.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;

public interface OMStackChart extends IBars, OMAbstractOrdinaryChart {
	public OMBars getBars();

	public String getScaleToExpression();

	public void setScaleToExpression(String s);

	public ScaleTypeEnum getScaleType();

	public void setScaleType(ScaleTypeEnum value);	
}
