/*
 * Draws a preview of a two-dimensional histogram chart from the model in the editor, filling each
 * series with generated sample points rather than real results. createShapeData walks the chart's
 * data expressions and looks up the matching data element in the enclosing container. It builds
 * one engine data set per expression and collects the sets, titles and appearances into lists, and
 * when an engine chart already exists it clears that chart and refills it directly. createShape
 * builds the engine chart from the model's geometry, colours and layout, and hands it the lists
 * last built by createShapeData. The sample points sit in a buffer kept between calls, so the
 * preview stays the same while the number of expressions is unchanged.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Histogram2D;
import com.miremex.engine.analysis.Histogram2DData;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ShowTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Set;

public class Histogram2DFigure extends AbstractChartFigure {
	/**
	 * Model property names whose change touches the series data; the static block below also
	 * merges them into relevantPropertyNames, so every data property counts as relevant too.
	 */
	static private final Set<String> dataPropertyNames = Utilities.createHashSet(new String[]{
		"Histogram 2d Data Expression Added",
		"Histogram 2d Data Expression Removed",
		"Item Color",
		"Item Expression",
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
		"Histogram 2d Show Type"
	});
	static {
		// Runs once at class load, after both sets are built, which makes the relevant set a
		// superset of the data set.
		relevantPropertyNames.addAll(dataPropertyNames);
	}
		
	/**
	 * Engine chart drawn by this figure; it stays null until createShape succeeds, and
	 * createShapeData only pushes series into it once it is set.
	 */
	private Histogram2D histogram;
	
	/**
	 * Parallel lists filled by createShapeData, with one entry per expression that has a colour,
	 * in expression order; createShape passes them to the engine chart constructor.
	 */
	private ArrayList<Histogram2DData>        dataList;
	private ArrayList<Histogram2D.Appearance> appearances;
	private ArrayList<String>                 seriesTitles;

	/**
	 * Series s, point i stores x at index 800*s + 2*i and y right after it, since each series
	 * holds SAMPLE_COUNT pairs.
	 */
	private double pointBuffer[]; // x,y pairs of sample points (kept while the buffer size is the same)
	
	private final static int SAMPLE_COUNT = 400;

	public Histogram2DFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D chart) {
		super(chart);
	}

	@Override
	public Histogram2D getShape() {
		return histogram;
	}

	@Override
	public void createShapeData() {
		final com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D) this.chart;
		if (histogram != null) {
			histogram.removeAll();
		}
		final int sampleCount = SAMPLE_COUNT;
		final int dataExpressionsCount = chart.getHistogramDataExpressions().size();
		// Points are regenerated only when the buffer length no longer fits; with 3 expressions it
		// must hold 400*2*3 = 2400 values. While the count is unchanged the stored points are
		// replayed, even if the ranges were edited.
		boolean needRandom = pointBuffer == null || pointBuffer.length != sampleCount * 2 * dataExpressionsCount;
		if (needRandom) {
			pointBuffer = new double[2 * sampleCount * dataExpressionsCount];
		}
		dataList = new ArrayList<Histogram2DData>();
		appearances = new ArrayList<Histogram2D.Appearance>();
		seriesTitles = new ArrayList<String>();
		int currentSeries = 0;
		for (OMColoredExpression dexpr : chart.getHistogramDataExpressions()) {
			String title  = dexpr.getExpression();
			com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData dataElement = null;
			OMAbstractContainerElement container = ModelUtilities.getContainer(this.chart);
			// Labelled block: break search stops at the first two-dimensional data element whose
			// name equals the expression text; with no container or no match, dataElement stays
			// null and the defaults below are used.
			search: {
				if (container != null) {
					for (OMAbstractDataElement el : container.getAnalysisDataElements()) {
						if (el instanceof com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData) {
							if (el.getName().equals(title)) {
								dataElement = (com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData) el;
								break search;
							}
						}
					}
				}
			}
			// Unit ranges, used when no data element is found or a bound fails to parse.
			double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
			Histogram2DData data = null;
            if (dataElement != null) {
            	//[val_intervals, min, max, val_intervals, min, max, envelopes]):
            	try {
            		// A parsed lower bound moves the default upper bound to one past it, so a from
            		// value of 5 with an unreadable to value gives the range 5..6; a parsed upper
            		// bound then replaces that default.
            		xMin = Double.valueOf(dataElement.getHorizontalRangeFromExpression());
            		xMax = xMin + 1;
            	} catch (NumberFormatException e) {
            	}
            	try {
            		xMax = Double.valueOf(dataElement.getHorizontalRangeToExpression());
            	} catch (NumberFormatException e) {
            	}
            	try {
            		yMin = Double.valueOf(dataElement.getVerticalRangeFromExpression());
            		yMax = yMin + 1;
            	} catch (NumberFormatException e) {
            	}
            	try {
            		yMax = Double.valueOf(dataElement.getVerticalRangeToExpression());
            	} catch (NumberFormatException e) {
            	}
            	// If building the data with the element's envelopes throws, it is built again with
            	// the single envelope 0 so the preview still shows.
            	try {
	            	data = new Histogram2DData(dataElement.getHorizontalIntervals(), xMin, xMax, 
	            									dataElement.getVerticalIntervals(), yMin, yMax, 
	            									dataElement.getEnvelopes());
            	} catch (Exception e) {
	            	data = new Histogram2DData(dataElement.getHorizontalIntervals(), xMin, xMax, 
	            			dataElement.getVerticalIntervals(), yMin, yMax, 
	            			new double[]{0});
            	}
            } else {
            	// No matching element: 20 by 20 cells over the unit square, with envelopes at
            	// 0.25, 0.5 and 0.75.
            	data = new Histogram2DData(20, 0, 1, 20, 0, 1, new double[]{0.25, 0.5, 0.75});
            }
            if (data != null) {
				for (int i = 0; i < sampleCount; i++) {
					// Offset of this point's x in pointBuffer; currentSeries counts processed
					// expressions, not only the ones that end up in the lists.
					int xyIndex = currentSeries * sampleCount * 2 + 2*i;
					if (needRandom) { 
						// x steps evenly from xMin to xMax over the 400 samples; y follows a sine
						// wave whose height shrinks for later series. For series 0 on the unit
						// square, i = 0 gives x = 0 and y = 0 + 1 * sin(0) / 2.5 + 0.5 = 0.5.
						double pxD = xMin + (xMax - xMin) * i / (sampleCount - 1);
						double pyD = yMin + (yMax - yMin) * Math.sin(pxD * 150 + currentSeries) / (currentSeries + 2.5) + 0.5;
						pointBuffer[xyIndex] = pxD;
						pointBuffer[xyIndex + 1] = pyD;
					}
					data.add(pointBuffer[xyIndex], pointBuffer[xyIndex + 1]);
				}
	            ++currentSeries;
            }
            
			Integer color = dexpr.getColor();
			Histogram2D.Appearance appearance = null;
			// An expression without a colour still advanced currentSeries, so buffer slots stay
			// tied to expression position, but it is left out of the lists and the engine chart.
			if (color != null) {
				appearance = new Histogram2D.Appearance(Utilities.createAWTColor(color));
				dataList.add(data);
				seriesTitles.add(dexpr.getTitle());
				appearances.add(appearance);
				if (histogram != null) {
					histogram.addHistogram2D(data, dexpr.getTitle(), Utilities.createAWTColor(color));
				}
			}
		}
		// Redraws once, after every series has been re-added following removeAll.
		if (histogram != null) {
			histogram.update();
		}
	}

	@Override
	public void createShape() {
		final com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D) this.chart;
		try {
			// Anonymous engine subclass that reports a Java2D Swing presentation; the legend size
			// is forced to 0 when the model hides the legend, and envelope mode is on only for the
			// SHOW_ENVELOPES show type.
			this.histogram = new Histogram2D(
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
				chart.getShowType() == ShowTypeEnum.SHOW_ENVELOPES,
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
			// Failures are logged, not rethrown; if the constructor throws, histogram keeps its
			// previous value.
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
	}

	@Override
	public Set<String> getRelevantProperties() {
		return relevantPropertyNames;
	}

	@Override
	protected Set<String> getDataRelevantProperties() {
		return dataPropertyNames;
	}
}
