/*
 * Draws a preview of a one-dimensional histogram chart from the model in the editor, filling each
 * series with generated sample values. For each data expression, createShapeData looks up the
 * histogram data element in the enclosing container whose name matches and turns it into either an
 * auto-ranging or a fixed-range engine data set. It feeds in the samples, collects data, titles
 * and appearances into parallel lists, and also pushes them into an existing engine chart after
 * clearing it. createShape builds the engine chart from the model's layout, colours and PDF, CDF,
 * mean and bar settings, together with those lists. Samples live in a buffer kept between calls
 * while the expression count is unchanged.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Histogram;
import com.miremex.engine.analysis.HistogramData;
import com.miremex.engine.analysis.HistogramSimpleData;
import com.miremex.engine.analysis.HistogramSmartData;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Set;

public class HistogramFigure extends AbstractChartFigure {
	/**
	 * Properties that affect the series data; the static block merges them into
	 * relevantPropertyNames as well.
	 */
	static private final Set dataPropertyNames = Utilities.createHashSet(new String[]{
		"Histogram Data Expression Added",
		"Histogram Data Expression Removed",
		"Item Color High Percent",
		"Item Color Low Percent",
		"Item Color Mean",
		"Item Color CDF",
		"Item Color PDF",
		"Item Line Width",
		"Item Title"
	});
	static private final Set<String> relevantPropertyNames = Utilities.createHashSet(new String[]{
		"x", 
		"y", 
		"Width", 
		"Height",
		"Abstract Chart Background Color", 
		"Abstract Chart Border Color", 
		"Chart Area X Offset", 
		"Chart Area Y Offset", 
		"Chart Area Width", 
		"Chart Area Height",
		"Chart Area Background Color",
		"Chart Area Border Color",
		"Legend Text Color",
		"Legend Size",
		"Legend Place",
		"Show Legend",
		"Labels Horizontal Position",
		"Labels Vertical Position",
		"Chart Area Grid Color",
		"Labels Text Color",
		"Histogram Show PDF Type",
		"Histogram Show CDF Type",
		"Histogram Show Mean Type",
		"Bars Relative Width"
	});
	static {
		relevantPropertyNames.addAll(dataPropertyNames);
	}
		
	/**
	 * Null until createShape succeeds; createShapeData updates it in place only once it exists.
	 */
	private Histogram histogram;
	
	/**
	 * One entry per expression in expression order, with all three lists kept the same length.
	 */
	private ArrayList<HistogramData>        dataList;
	private ArrayList<Histogram.Appearance> appearances;
	private ArrayList<String>               seriesTitles;

	/**
	 * Series s uses indices 100*s through 100*s + 99.
	 */
	private double pointBuffer[]; // sample values (kept while the buffer size is the same)
	
	private final static int SAMPLE_COUNT = 100;

	public HistogramFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram histogram) {
		super(histogram);
	}

	@Override
	public Histogram getShape() {
		return histogram;
	}

	@Override
	public void createShapeData() {
		final com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram) this.chart;
		if (histogram != null) {
			histogram.removeAll();
		}
		final int dataExpressionsCount = chart.getHistogramDataExpressions().size();
		final int sampleCount = SAMPLE_COUNT;
		// Values are regenerated only when the length stops matching 100 per expression, for
		// example 400 for four expressions; otherwise earlier values are replayed even if the
		// ranges changed.
		boolean needRandom = pointBuffer == null || pointBuffer.length != sampleCount * dataExpressionsCount;
		if (needRandom) {
			pointBuffer = new double[sampleCount * dataExpressionsCount];
		}
		dataList = new ArrayList<HistogramData>();
		appearances = new ArrayList<Histogram.Appearance>();
		seriesTitles = new ArrayList<String>();
		int currentSeries = 0;
		for (OMHistogramExpression dexpr : chart.getHistogramDataExpressions()) {
			String title  = dexpr.getExpression();
			com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData dataElement = null;
			OMAbstractContainerElement container = ModelUtilities.getContainer(this.chart);
			// Takes the first HistogramData element in the container whose name equals the
			// expression text; if none is found, or there is no container, dataElement stays null.
			search: {
				if (container != null) {
					for (OMAbstractDataElement el : container.getAnalysisDataElements()) {
						if (el instanceof com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData) {
							if (el.getName().equals(title)) {
								dataElement = (com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData) el;
								break search;
							}
						}
					}
				}
			}
			// min and max also scale the generated samples below, so each branch sets them to the
			// range its data uses.
			double min = 0, max = 1;
			HistogramData data = null;
            if (dataElement != null) {
            	// Auto-detect range: min stays 0 and max is the interval count times the interval
            	// size. With 10 intervals and an unreadable size, the default 1/10 gives max 1; a
            	// size of 2 gives max 20.
            	if (dataElement.isMinMaxAutodetect()) {
            		// An interval count of 0 yields Infinity here rather than an exception,
            		// because this is double arithmetic.
            		double initialIntervalSize = 1. / dataElement.getNumberOfIntervals();
                	try {
            			initialIntervalSize = Double.valueOf(dataElement.getInitialIntervalSize());
                	} catch (NumberFormatException e) {
                	}
	            	max = min + initialIntervalSize * dataElement.getNumberOfIntervals();
	            	data = new HistogramSmartData(dataElement.getNumberOfIntervals(),
	            			initialIntervalSize, dataElement.isCalculateCDF(), dataElement.isCalculatePercentiles(),
	            			dataElement.getLowPercent(), dataElement.getHighPercent());
        		} else { // simple
	            	// Fixed range: a readable minimum shifts the default maximum to min + 1, and a
	            	// readable maximum then overrides it, so a minimum of 3 with an unreadable
	            	// maximum gives 3..4.
	            	try {
	            		min = Double.valueOf(dataElement.getRangeMinExpression());
	            	} catch (NumberFormatException e) {
	            	}
	            	max = min + 1;
	            	try {
	            		max = Double.valueOf(dataElement.getRangeMaxExpression());
	            	} catch (NumberFormatException e) {
	            	}
	            	data = new HistogramSimpleData(dataElement.getNumberOfIntervals(),
	            			min, max, dataElement.isCalculateCDF(), dataElement.isCalculatePercentiles(),
	            			dataElement.getLowPercent(), dataElement.getHighPercent());
        		}
            } else { // dataElement == null
            	// No matching element: 10 intervals over 0..1, passing true, true, 0.1 and 0 in
            	// the places where the element's CDF flag, percentile flag, low percent and high
            	// percent go above.
            	data = new HistogramSimpleData(10, 0, 1, true, true, 0.1, 0);
            }
            
            if (data != null) {
				for (int i = 0; i < sampleCount; i++) {
					int xyIndex = currentSeries * sampleCount + i;
					if (needRandom) { 
						// pxD runs from -1 to 1; pxD*|pxD| keeps the sign and gathers samples
						// toward the middle, while the (currentSeries + 3) / (count + 1) factor
						// spreads the series apart. With one expression on 0..1, i = 0 gives (0.5
						// - 1) * 3 / 2 = -0.75 and i = 99 gives 1.5 * 1.5 = 2.25.
						double pxD = 2 * (1. * i / (sampleCount - 1) - 0.5); // [-1..1]
						pointBuffer[xyIndex] = min + (max - min) * (0.5 + Math.signum(pxD)*pxD*pxD)
							* (currentSeries + 3) / (dataExpressionsCount + 1);
					}
					data.add(pointBuffer[xyIndex]);
				}
	            ++currentSeries;
            }
            
			// Every expression gets an appearance and a list entry, whatever its colours; the five
			// colours are converted to AWT colours and passed with the line width.
			Histogram.Appearance appearance 
				= new Histogram.Appearance(Utilities.createAWTColor(dexpr.getColorLowPercent()), 
						Utilities.createAWTColor(dexpr.getColorHighPercent()), 
						Utilities.createAWTColor(dexpr.getColorPDF()), 
						Utilities.createAWTColor(dexpr.getColorCDF()),
						dexpr.getLineWidth(),
						Utilities.createAWTColor(dexpr.getColorMean()));
			dataList.add(data);
			seriesTitles.add(dexpr.getTitle());
			appearances.add(appearance);
			if (histogram != null) {
				histogram.addHistogram(data, 
					dexpr.getTitle(), 
					Utilities.createAWTColor(dexpr.getColorLowPercent()), 
					Utilities.createAWTColor(dexpr.getColorHighPercent()), 
					Utilities.createAWTColor(dexpr.getColorPDF()), 
					Utilities.createAWTColor(dexpr.getColorCDF()), 
					dexpr.getLineWidth(),
					Utilities.createAWTColor(dexpr.getColorMean())
				);
			}
		}
		// One redraw after every series has been re-added.
		if (histogram != null) {
			histogram.update();
		}
	}

	@Override
	public void createShape() {
		final com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram) this.chart;
		try {
			// Anonymous engine subclass reporting a Java2D Swing presentation; the legend size
			// drops to 0 when the legend is hidden.
			this.histogram = new Histogram(
				null,
				true,
				0, 
				0,
				chart.getWidth(), 
				chart.getHeight(), 
				Utilities.createAWTColor(chart.getBackgroundColor()), 
				Utilities.createAWTColor(chart.getBorderColor()), 
				chart.getChartArea().getXOffset(), 
				chart.getChartArea().getYOffset(), 
				chart.getChartArea().getWidth(), 
				chart.getChartArea().getHeight(), 
				Utilities.createAWTColor(chart.getChartArea().getBackgroundColor()), 
				Utilities.createAWTColor(chart.getChartArea().getBorderColor()),
				Utilities.createAWTColor(chart.getLegend().getTextColor()),
				this.chart.isShowLegend() ? this.chart.getLegend().getSize() : 0,
				(com.miremex.engine.analysis.Chart.Direction)EngineChartEnums.getEngineObject(chart.getLegend().getPlace()),
				(com.miremex.engine.analysis.Chart.GridPosition)EngineChartEnums.getEngineObject(chart.getLabels().getHorLabelsPosition()),
				(com.miremex.engine.analysis.Chart.GridPosition)EngineChartEnums.getEngineObject(chart.getLabels().getVerLabelsPosition()),
				Utilities.createAWTColor(chart.getChartArea().getGridColor()),
				Utilities.createAWTColor(chart.getLabels().getTextColor()),
				chart.isShowPDF(),
				chart.isShowCDF(),
				chart.isShowMean(),
				chart.getBars().getRelativeWidth(),
				dataList,
				seriesTitles,
				appearances
			){
				private static final long serialVersionUID = 1L;

				public boolean isJava2DSwingPresentation() {
					return true;
				}
			};
			this.histogram.update();
		} catch (Exception e) {
			// Errors are only logged; a failed constructor leaves histogram as it was.
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantPropertyNames;
	}

	@Override
	protected Set getDataRelevantProperties() {
		return dataPropertyNames;
	}
}
