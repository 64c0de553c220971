/*
 * Models a histogram chart: a list of histogram data expressions kept by the parent class under
 * the name "Histogram Data Expression", a Bars part owned by this chart, and three display
 * switches for the CDF, the mean and the PDF. Each switch setter stores the new value before it
 * fires a change event named after the field's @Property value. New expressions go in through
 * addHistogramDataExpression, which hands them to the parent's addModelElement.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.Bars;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMBars;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.List;

/**
 * A chart of the distributions of histogram data, with their PDF, CDF and mean.
 */
public class Histogram extends AbstractChart implements OMHistogram {

	/**
	 * Final and made with this chart as its owner, so each histogram has its own Bars for its
	 * whole life.
	 */
	private final OMBars bars = new Bars(this);


	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show Legend")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SHOW_CDF)
	@Property("Histogram Show CDF Type")
	private boolean showCDF;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Histogram Show CDF Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SHOW_MEAN)
	@Property("Histogram Show Mean Type")
	private boolean showMean;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Histogram Show Mean Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.SHOW_PDF)
	@Property("Histogram Show PDF Type")
	private boolean showPDF;

	public Histogram() {
		super(OMHistogramExpression.class, "Histogram Data Expression");
	}

	@Override
	public OMBars getBars() {
		return bars;
	}

	@Override
	public List<OMHistogramExpression> getHistogramDataExpressions() {
		// Returns the parent's item list under the histogram expression type, so it holds what
		// addHistogramDataExpression added.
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
		firePropertyChange("Histogram Show CDF Type", old, showCDF);
	}

	@Override
	public boolean isShowMean() {
		return showMean;
	}

	@Override
	public void setShowMean(boolean showMean) {
		boolean old = this.showMean;
		this.showMean = showMean;
		firePropertyChange("Histogram Show Mean Type", old, showMean);
	}

	@Override
	public boolean isShowPDF() {
		return showPDF;
	}

	@Override
	public void setShowPDF(boolean showPDF) {
		boolean old = this.showPDF;
		this.showPDF = showPDF;
		firePropertyChange("Histogram Show PDF Type", old, showPDF);
	}

	public void addHistogramDataExpression(OMHistogramExpression expression) {
		addModelElement(expression);
	}
}
