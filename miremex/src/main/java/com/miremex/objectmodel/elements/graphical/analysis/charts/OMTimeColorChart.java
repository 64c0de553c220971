/*
 * Describes a time chart with bar settings, a list of color mapping condition expressions, and a
 * default color held as a boxed Integer, so null is a possible value.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;

import java.util.List;

public interface OMTimeColorChart extends OMAbstractTimeChart {

	public OMBars getBars();

	public List<OMColorMapping> getColorConditionExpressions();

	public Integer getDefaultColor();
	
	public void setDefaultColor(Integer color);
}
