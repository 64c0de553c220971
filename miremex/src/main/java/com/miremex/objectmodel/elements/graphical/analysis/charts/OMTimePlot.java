/*
 * Combines the common plot with time chart settings, adding a fill-under-line flag, a label format
 * and a time window expression.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

public interface OMTimePlot extends ITimeChart, OMAbstractPlot {

	public boolean isFillAreaUnderLine();
	
	public void setFillAreaUnderLine(boolean b);

	public LabelFormatEnum getLabelFormat();
	
	public void setLabelFormat(LabelFormatEnum value);

	public String getTimeWindowExpression();
	
	public void setTimeWindowExpression(String s);
}
