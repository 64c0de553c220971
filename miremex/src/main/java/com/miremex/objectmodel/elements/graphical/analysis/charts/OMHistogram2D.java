/*
 * Describes a two-dimensional histogram chart whose data are colored expressions, displayed
 * according to a ShowTypeEnum choice of envelopes or bins.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;

import java.util.List;

public interface OMHistogram2D extends OMAbstractChart {
	public List<OMColoredExpression> getHistogramDataExpressions();

	public ShowTypeEnum getShowType() ;

	public void setShowType(ShowTypeEnum value);
}
