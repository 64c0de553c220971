/*
 * Adds time-axis settings to a chart with a dataset: a label format, a writable samples-to-keep
 * count, and a time window given as a String expression.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;

import java.util.List;

public interface OMAbstractTimeChart extends IDatasetExpressions, ITimeChart, OMAbstractChart {

	/**
	 * Covariantly narrows the wildcard list from IDatasetExpressions to
	 * List<OMDataSequenceExpression>.
	 */
	public List<OMDataSequenceExpression> getDatasetExpressions();

	public LabelFormatEnum getLabelFormat();
	
	public void setLabelFormat(LabelFormatEnum value);
	
	public long getSamplesToKeep();
	
	public void setSamplesToKeep(long n);
	
	public String getTimeWindowExpression();
	
	public void setTimeWindowExpression(String s);

}
