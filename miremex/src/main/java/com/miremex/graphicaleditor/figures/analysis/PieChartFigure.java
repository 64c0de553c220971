/*
 * Draws a preview of a pie chart from the model in the editor, using generated slice values.
 * createShapeData makes one engine data item per model item and keeps it in parallel lists with
 * its title and colour, and it refills an existing engine pie chart in place. createShape builds
 * the engine chart from the model's layout, colours and legend settings, together with those
 * lists. Slice values are kept between calls while the number of items is unchanged.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.DataItem;
import com.miremex.engine.analysis.PieChart;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Set;

public class PieChartFigure  extends AbstractChartFigure {
	/**
	 * Properties tied to the data items; the static block merges them into relevantPropertyNames.
	 */
	static private final Set dataPropertyNames = Utilities.createHashSet(new String[]{
		"Ordinary Chart Data Item Added",
		"Ordinary Chart Data Item Removed",
		"Item Title",
		"Item Color",
		"Item Expression"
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
		"Show Legend"
	});
	static {
		relevantPropertyNames.addAll(dataPropertyNames);
	} 

	/**
	 * Null until createShape succeeds; the three lists run in parallel, with one entry per model
	 * item.
	 */
	com.miremex.engine.analysis.PieChart pieChart;
	ArrayList<DataItem> dataItems;
	ArrayList<Color> itemColors;
	ArrayList<String> itemTitles;

	private double[] itemValues;
	
	/**
	 * Bounds for the generated slice values.
	 */
	double minValue = 0, maxValue = 100;

	public PieChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart chart) {
		super(chart);
	}

	@Override
	public com.miremex.engine.analysis.PieChart getShape() {
		return pieChart;
	}

	/**
	 * Updates data
	 */
	@Override
	public void createShapeData() {
		final com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart) this.chart;
		if (pieChart != null) {
			pieChart.removeAll();
		}
		// New values are generated only when the item count changes; otherwise the previous values
		// are kept, so editing only titles or colours leaves the slice sizes unchanged.
		boolean needRandom = itemValues == null || itemValues.length != chart.getDataItems().size();
		if (needRandom) {
			itemValues = new double[chart.getDataItems().size()];
		}
		dataItems = new ArrayList<DataItem>(chart.getDataItems().size());
		itemTitles = new ArrayList<String>(chart.getDataItems().size());
		itemColors = new ArrayList<Color>(chart.getDataItems().size());
		int i = 0;
		for (OMDataItem dataItemDescr : chart.getDataItems()) {
			if (needRandom) { 
				// The value falls off as 1/(i + 2) across the 0..100 range, so items 0, 1 and 2
				// get 50, about 33.3 and 25.
				itemValues[i] = minValue + (maxValue - minValue) / (i + 2); 
			}
			DataItem dataItem = new DataItem();
			// i++ moves the index on to the next item after this item's value is read.
			dataItem.setValue(itemValues[i++]);
			dataItems.add(dataItem);
			itemTitles.add(dataItemDescr.getTitle());
			itemColors.add(Utilities.createAWTColor(dataItemDescr.getColor()));
			// An existing chart gets the item directly after removeAll, and the single update
			// below redraws it.
			if (pieChart != null) {
				pieChart.addDataItem(dataItem, dataItemDescr.getTitle(), Utilities.createAWTColor(dataItemDescr.getColor()));
			}
		}
		if (pieChart != null) {
			pieChart.update();
		}
	}

	@Override
	public void createShape() {
		final com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart) this.chart;
		try {
			// Anonymous engine subclass reporting a Java2D Swing presentation; the legend size is
			// 0 when the legend is hidden.
			this.pieChart = new com.miremex.engine.analysis.PieChart(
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
				chart.isShowLegend() ? chart.getLegend().getSize() : 0,
				(com.miremex.engine.analysis.Chart.Direction)EngineChartEnums.getEngineObject(chart.getLegend().getPlace()),
				dataItems,
				itemTitles,
				itemColors
			){
				private static final long serialVersionUID = 1L;

				public boolean isJava2DSwingPresentation() {
					return true;
				}
			};
			pieChart.update();
		} catch (Exception e) {
			// Errors are logged and swallowed; if construction throws, pieChart keeps its earlier
			// value.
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
