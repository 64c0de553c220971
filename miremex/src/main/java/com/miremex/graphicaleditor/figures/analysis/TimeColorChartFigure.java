/*
 * Shows a model time color chart in an engine TimeColorChart, filling each dataset expression with
 * synthetic time/value points that step through the color mapping bands. createShapeData rebuilds
 * the data sets, titles, mapping colors and default color. If a chart already exists, it either
 * updates that chart or, when the colors differ from those the chart holds, calls createShape to
 * build a new one. createShape turns the model's color conditions into LESS mappings with evenly
 * spaced thresholds and builds the chart from the lists createShapeData prepared.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.ColorMapping;
import com.miremex.engine.analysis.ColorMappingOperator;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.TimeColorChart;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class TimeColorChartFigure extends AbstractChartFigure {

	/**
	 * Changes that alter the generated data or the mappings. The static block merges them into
	 * relevantProperties.
	 */
	private static final Set<String> dataRelevantProperties = Utilities.createHashSet(new String[] {
			"Dataset Expression Added",
			"Dataset Expression Removed",
			"Colored Condition Expression Added",
			"Colored Condition Expression Removed",
			"Colored Condition Expression Inserted",
			"Item Expression",
			"Item Color",
			"Item Title",
			"COLOR_MAPPING_TITLE",
			"DEFAULT_COLOR"});
	
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
			"x", "y", 
			"Width", "Height",
			"Abstract Chart Background Color", "Abstract Chart Border Color", 
			"Chart Area X Offset", "Chart Area Y Offset",
			"Chart Area Width", "Chart Area Height",
			"Chart Area Background Color", "Chart Area Border Color", 
			"Legend Text Color", "Legend Size",
			"Legend Place", "Show Legend", 
			"Time Window Expression Code", 
			"Bars Relative Width",
			"Labels Horizontal Position",
			"Chart Area Grid Color", "Labels Text Color",
			"Label Format"});
	static {
		relevantProperties.addAll(dataRelevantProperties);
	}

	private TimeColorChart timeColorChart;
	private List<DataSet> dataSets;
	private Color defaultColor;
	private List<Color> mappingColors;
	private List<String> titles;
	/**
	 * Flat cache of generated points, time then value, kept while its length of 2 × (colors + 2) ×
	 * expressions stays the same.
	 */
	private double[] values;

	/**
	 * valueRange stays 100 in this code and sets both the generated values and the mapping
	 * thresholds. timeWindow comes from the model in createShape.
	 */
	double valueRange = 100;
	double timeWindow = 60;

	public TimeColorChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart chart) {
		super(chart);
	}

	@Override
	public TimeColorChart getShape() {
		return timeColorChart;
	}

	@Override
	public void createShapeData() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart)this.chart;
		
		int colorCount = chart.getColorConditionExpressions().size();
		// One point per color band plus two more that land at or above the top threshold.
		int datasetCount = colorCount + 2;
		int plotCount = chart.getDatasetExpressions().size();
		
		if (timeColorChart != null)
			timeColorChart.removeAll();
		
		boolean generate =
				values == null
				|| values.length != 2*datasetCount*plotCount;
		if (generate) {
			values = new double[2*datasetCount*plotCount];
		}

		dataSets = new ArrayList<>(plotCount);
		titles = new ArrayList<>();
		int p = 0;
		for (OMColoredExpression e : (List<OMColoredExpression>) (List) chart.getDatasetExpressions()) {
			DataSet dataSet = new DataSet(datasetCount);
			// Time starts at 0 for every expression. Later expressions take smaller steps because
			// of the 2.5/(p+2) factor.
			double t = 0;
			for (int i = 0; i < datasetCount; i++) {
				int index = p*2*datasetCount + i*2;
				if (generate) {
					values[index] = t;
					// Values sit in the middle of each band. With 3 colors, p = 0 and a 60 window,
					// the values are 16.7, 50, 83.3, 116.7 and 150 at times 0, 15, 30, 45 and 60.
					// With no color conditions, the double division yields Infinity rather than
					// throwing.
					values[index+1] = (i + 0.5)*valueRange/colorCount;
					t += timeWindow/datasetCount*2.5/(p + 2);
				}
				
				dataSet.add(values[index], values[index+1]);
			}
			p++;

			dataSets.add(dataSet);
			titles.add(e.getTitle());
			
			// An existing chart receives each data set and its title directly.
			if (timeColorChart != null)
				timeColorChart.addDataSet(dataSet, e.getTitle());
		}
		
		mappingColors = new ArrayList<>(colorCount);
		for (OMColorMapping mapping : (List<OMColorMapping>) (List) chart.getColorConditionExpressions()) {
			mappingColors.add(Utilities.createAWTColor(mapping.getColor()));
		}
		defaultColor = Utilities.createAWTColor(chart.getDefaultColor());
		
		// Mappings reach the chart only through its constructor here, so a change in them is
		// applied by building a new chart through createShape, which reads the lists filled above.
		// Otherwise an update is enough.
		if (timeColorChart != null) {
			if (colorMappingsMatch()) {
				createShape(); // recreate shape
			}
			else
				timeColorChart.update(); 
		}
	}
	
	/**
	 * Returns true when the count, the default color or any mapping color differs from the live
	 * chart, so true means a rebuild is needed. Titles and thresholds are not compared. Requires
	 * timeColorChart to be non-null.
	 */
	private boolean colorMappingsMatch() {
		int count = timeColorChart.getColorMappingsCount();
		
		if (mappingColors.size() == count && Objects.equals(defaultColor, timeColorChart.getDefaultColor())) {
			for (int i = 0; i < count; i++)
				if (!Objects.equals(timeColorChart.getColorMapping(i).getColor(), mappingColors.get(i)))
					return true;
			return false;
		}

		return true;
	}

	@Override
	public void createShape() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart)this.chart;
		
		try {
			// An unparsable time window keeps the previous value, 60 at first.
			timeWindow = Double.valueOf(chart.getTimeWindowExpression());
		} catch (NumberFormatException nfe) {
			// ignore
		}

		try {
			ColorMapping[] cm = new ColorMapping[chart.getColorConditionExpressions().size()];
			
			int i = 0;
			for (OMColorMapping e : (List<OMColorMapping>) (List) chart.getColorConditionExpressions()) {
				// Thresholds split valueRange evenly: with 3 mappings they are 33.3, 66.7 and 100,
				// each paired with LESS.
				cm[i] = new ColorMapping(e.getTitle(), ColorMappingOperator.LESS, (i + 1)*valueRange/cm.length, Utilities.createAWTColor(e.getColor()));
				i++;
			}
			
			timeColorChart = new TimeColorChart(null, true, 
					0, 0, 
					chart.getWidth(), chart.getHeight(), 
					Utilities.createAWTColor(chart.getBackgroundColor()), 
					Utilities.createAWTColor(chart.getBorderColor()), 
					chart.getChartArea().getXOffset(), 
					chart.getChartArea().getYOffset(), 
					chart.getChartArea().getWidth(), 
					chart.getChartArea().getHeight(), 
					Utilities.createAWTColor(chart.getChartArea().getBackgroundColor()), 
					Utilities.createAWTColor(chart.getChartArea().getBorderColor()), 
					Utilities.createAWTColor(chart.getLegend().getTextColor()), 
					chart.isShowLegend() ? chart.getLegend().getSize() : 0, 
					(Chart.Direction) EngineChartEnums.getEngineObject(chart.getLegend().getPlace()),
					timeWindow,
					Chart.WINDOW_MOVES_WITH_DATA,
					ModelUtilitiesEx.getDateFormatPattern(chart.getLabelFormat()), 
					chart.getBars().getRelativeWidth(),
					(Chart.GridPosition) EngineChartEnums.getEngineObject(chart.getLabels().getHorLabelsPosition()),
					Utilities.createAWTColor(chart.getChartArea().getGridColor()), 
					Utilities.createAWTColor(chart.getLabels().getTextColor()), 
					dataSets, titles, defaultColor, cm) {
				
				private static final long serialVersionUID = 1L;

				@Override
				public int getColorMappingsCount() {
					return super.getColorMappingsCount();
				}
				
				@Override
				public ColorMapping getColorMapping(int index) {
					return super.getColorMapping(index);
				}

				public boolean isJava2DSwingPresentation() {
					return true;
				}
			};
			
			// Date formatting is set up on the new chart before its first update.
			setupChartForDateFormatting(timeColorChart, chart);

			timeColorChart.update();
		} catch (Exception e) {
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
	}
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}
	
	@Override
	protected Set<String> getDataRelevantProperties() {
		return dataRelevantProperties;
	}
}
