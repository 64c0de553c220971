package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Bars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;

import java.util.List;

/**
 * A chart of the distributions of histogram data, with their PDF, CDF and mean.
 */
public class Histogram extends AbstractChart implements OMHistogram {

	private final OMBars bars = new Bars(this);


	private boolean showCDF;

	private boolean showMean;

	private boolean showPDF;

	public Histogram() {
		super(OMHistogramExpression.class);
	}

	@Override
	public OMBars getBars() {
		return bars;
	}

	@Override
	public List<OMHistogramExpression> getHistogramDataExpressions() {
		return items();
	}

	@Override
	public boolean isShowCDF() {
		return showCDF;
	}

	@Override
	public void setShowCDF(boolean showCDF) {
		boolean old = this.showCDF;
		this.showCDF = showCDF;
		firePropertyChange("Show CDF", old, showCDF);
	}

	@Override
	public boolean isShowMean() {
		return showMean;
	}

	@Override
	public void setShowMean(boolean showMean) {
		boolean old = this.showMean;
		this.showMean = showMean;
		firePropertyChange("Show Mean", old, showMean);
	}

	@Override
	public boolean isShowPDF() {
		return showPDF;
	}

	@Override
	public void setShowPDF(boolean showPDF) {
		boolean old = this.showPDF;
		this.showPDF = showPDF;
		firePropertyChange("Show PDF", old, showPDF);
	}

	public void addHistogramDataExpression(OMHistogramExpression expression) {
		addModelElement(expression);
	}
}
