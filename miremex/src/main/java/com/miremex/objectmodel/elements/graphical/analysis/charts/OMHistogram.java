/*
 * Describes a histogram chart with bar settings, its own list of histogram data expressions, and
 * flags for showing the CDF, the mean and the PDF.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;

import java.util.List;

public interface OMHistogram extends IBars, OMAbstractChart {

	public OMBars getBars();

	/**
	 * This interface does not extend IDatasetExpressions, so these expressions come from this
	 * getter rather than from getDatasetExpressions.
	 */
	public List<OMHistogramExpression> getHistogramDataExpressions();

	public boolean isShowCDF();

	public void setShowCDF(boolean b);

	public boolean isShowMean();

	public void setShowMean(boolean b);
	
	public boolean isShowPDF();

	public void setShowPDF(boolean b);
}
