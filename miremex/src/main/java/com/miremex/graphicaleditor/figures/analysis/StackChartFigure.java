/*
 * Shows each data item of a model stack chart as one synthetic value in an engine StackChart.
 * createShapeData fills the value, title and color lists that createShape hands to the StackChart
 * constructor, so it must run before the chart is built. Once the chart exists, createShapeData
 * refreshes it in place. createShape reads the upper scale bound from the model and chooses the
 * label position that matches the bar direction.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.DataItem;
import com.miremex.engine.analysis.StackChart;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class StackChartFigure extends AbstractChartFigure {

	/**
	 * Property names that affect the generated data items. The static block merges them into
	 * relevantProperties, where the repeated "Bars Direction" counts only once.
	 */
	private static final Set dataRelevantProperties = Utilities.createHashSet(new String[] {
			"Ordinary Chart Data Item Added",
			"Ordinary Chart Data Item Removed",
			"Item Title",
			"Item Color",
			"Item Expression"});
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
			"x", "y", 
			"Width", "Height",
			"Abstract Chart Background Color", "Abstract Chart Border Color", 
			"Chart Area X Offset", "Chart Area Y Offset",
			"Chart Area Width", "Chart Area Height",
			"Chart Area Background Color", "Chart Area Border Color", 
			"Legend Text Color", "Legend Size",
			"Legend Place", "Show Legend", 
			"Bars Direction", 
			"Chart Scale Type", "Chart Scale To Code",
			"Bars Relative Width", "Bars Direction",
			"Labels Horizontal Position", "Labels Vertical Position",
			"Chart Area Grid Color", "Labels Text Color"});
	static {
		relevantProperties.addAll(dataRelevantProperties);
	}
	
	StackChart stackChart;
	ArrayList<DataItem> dataItems;
	ArrayList<String> titles;
	ArrayList<Color> colors;

	/**
	 * One generated value per data item, reused while the item count is unchanged.
	 */
	private double[] values;
	
	/**
	 * createShape always resets the lower bound to 0. Only scaleTo comes from the model, and it is
	 * the only bound the StackChart receives.
	 */
	double scaleFrom = 0;
	double scaleTo = 100;

	public StackChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart chart) {
		super(chart);
	}
	
	@Override
	public StackChart getShape() {
		return stackChart;
	}
	@Override
	public void createShapeData() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart)this.chart;
		
		if (stackChart != null)
			stackChart.removeAll();
		
		int plotCount = chart.getDataItems().size();
		
		// Values are regenerated only when the item count changes, and they use the scale fields
		// as they stand at that moment.
		if (values == null || values.length != plotCount) {
			values = new double[plotCount]; 
		
			int p = 0;
			for (OMDataItem e : (List<OMDataItem>) (List) chart.getDataItems()) {
				// Each value is 3/(p+3) of the range: with 0 to 100, the items get 100, 75, 60 and
				// 50.
				values[p] = scaleFrom + (scaleTo - scaleFrom)*3/(p + 3);
				p++;
			}
		}

		dataItems = new ArrayList<>(plotCount);
		titles = new ArrayList<>(plotCount);
		colors = new ArrayList<>(plotCount);
		// Index into values. It matches list order because both loops walk getDataItems in the
		// same sequence.
		int p = 0;
		for (OMDataItem e : (List<OMDataItem>) (List) chart.getDataItems()) {
			DataItem dataItem = new DataItem();
			dataItem.setValue(values[p++]);
			
			dataItems.add(dataItem);			
			titles.add(e.getTitle());
			colors.add(Utilities.createAWTColor(e.getColor()));
			
			// An existing chart gets each item directly, since the lists are passed on only when
			// createShape builds a new chart.
			if (stackChart != null)
				stackChart.addDataItem(dataItem, e.getTitle(), Utilities.createAWTColor(e.getColor()));
		}

		if (stackChart != null)
			stackChart.update();
	}

	@Override
	public void createShape() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart)this.chart;
		
		scaleFrom = 0;
		scaleTo = scaleFrom + 100;
		try {
			// An unparsable upper bound keeps the default of 100.
			scaleTo = Double.valueOf(chart.getScaleToExpression());
			
		} catch (NumberFormatException nfe) {
			// ignore
		}

		Chart.GridPosition labelPosition;
		// Any direction other than UP or DOWN uses the horizontal labels position; UP and DOWN use
		// the vertical one.
		if (chart.getBars().getDirection() != DirectionEnum.UP && chart.getBars().getDirection() != DirectionEnum.DOWN)
			labelPosition = (Chart.GridPosition) EngineChartEnums.getEngineObject(chart.getLabels().getHorLabelsPosition());
		else
			labelPosition = (Chart.GridPosition) EngineChartEnums.getEngineObject(chart.getLabels().getVerLabelsPosition());

		
		try {
			// The legend size is passed as 0 when Show Legend is off, and the anonymous subclass
			// reports a Java2D Swing presentation.
			stackChart = new StackChart(null, true, 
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
					(Chart.Direction) EngineChartEnums.getEngineObject(chart.getBars().getDirection()),
					(Chart.ScaleType) EngineChartEnums.getEngineObject(chart.getScaleType()), 
					scaleTo, 
					chart.getBars().getRelativeWidth(),
					labelPosition,
					Utilities.createAWTColor(chart.getChartArea().getGridColor()), 
					Utilities.createAWTColor(chart.getLabels().getTextColor()), 
					dataItems, titles, colors) {
				
				private static final long serialVersionUID = 1L;

				public boolean isJava2DSwingPresentation() {
					return true;
				}
			};
			stackChart.update();
		} 
		catch (Exception e) {
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
	}
	
	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	@Override
	protected Set getDataRelevantProperties() {
		return dataRelevantProperties;
	}	
}
