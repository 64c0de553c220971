/*
 * Previews a bar chart in the editor using placeholder values in a bell shape, not values of the
 * item expressions. createShape reads the scale and styling from the model and builds an engine
 * BarChart. createShapeData puts titles, colours and values into lists and, once the chart exists,
 * into the chart itself. Item changes mark only the data as invalid; the other listed properties
 * mark the shape.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.BarChart;
import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.DataItem;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Set;

public class BarChartFigure extends AbstractChartFigure
{

	private final static Set dataRelevantProperties = Utilities.createHashSet(
		new String[] {
			"Ordinary Chart Data Item Added",
			"Ordinary Chart Data Item Removed",
			"Item Title",
			"Item Color",
			"Item Expression",
		});
	
	private static final Set<String> relevantProperties = Utilities.createHashSet(
		new String[] {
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
			"Show Legend",
			"Legend Place",
			"Bars Direction",
			"Chart Scale Type",
			"Chart Scale From Code",
			"Chart Scale To Code",
			"Bars Relative Width",
			"Bars Direction",
			"Labels Horizontal Position",
			"Labels Vertical Position",
			"Chart Area Grid Color",
			"Labels Text Color",
		});
	static
	{
		// Data properties also count as relevant ones, but the parent's propertyChange checks data
		// properties first, so they still mark only the data as invalid.
		relevantProperties.addAll(dataRelevantProperties);
	}
	
	private BarChart shape;
	private ArrayList<DataItem> dataItems;
	private ArrayList<String> itemTitles;
	private ArrayList<Color> itemColors;
	/**
	 * Kept across calls so the bars keep their values until the item count changes.
	 */
	private double[] itemValues;
	private double scaleFrom = 0;
	private double scaleTo = 100;
	
	public BarChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart bar)
	{
		super(bar);
	}
	
	@Override
	public BarChart getShape()
	{
		return shape;
	}

	@Override
	public void createShapeData()
	{
		com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart bar = (com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart)chart;
		
		// Clears the previous items before the current ones are re-added.
		if (shape != null)
			shape.removeAll();
		
		int count = bar.getDataItems().size();
		// Values are recomputed only when the item count changes; otherwise the old values are
		// reused, even if the scale has changed.
		boolean isValueChanged = itemValues == null || itemValues.length != count;		
		if (isValueChanged) 
			itemValues = new double[count];
		dataItems = new ArrayList<DataItem>(count);
		itemTitles = new ArrayList<String>(count);
		itemColors = new ArrayList<Color>(count);
		int i = 0;
		for (OMDataItem dataItem : bar.getDataItems())
		{
			if (isValueChanged)
			{
				// k runs from -0.5 to 0.5 across the items, giving a bell between e^-1 and 1 of
				// the scale range. Example: 3 items on 0..100 give 36.8, 100 and 36.8, and a
				// single item gets scaleTo.
				double k = count == 1 ? 0 : 1. * i / (count - 1) - 0.5;
				double out = Math.exp( -4 * k * k ); // [e^-1; 1]
				itemValues[i] = scaleFrom + (scaleTo - scaleFrom) * out;
			}
			
			DataItem item = new DataItem();
			item.setValue(itemValues[i]);
			
			dataItems.add(item);
			itemTitles.add(dataItem.getTitle());
			itemColors.add(Utilities.createAWTColor(dataItem.getColor()));
			
			// The lists are also passed to the constructor in createShape, so a rebuilt chart
			// starts with the current items.
			if (shape != null)
				shape.addDataItem(item, dataItem.getTitle(), Utilities.createAWTColor(dataItem.getColor()));
			
			i++;
		}
		
		if (shape != null)
			shape.update();
	}

	@Override
	public void createShape()
	{
		final com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart bar = (com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart)chart;
		
		// An unparsable lower bound falls back to 0, and an unparsable upper bound to 100 above
		// the lower one: "20" and "abc" give 20..120.
		scaleFrom = 0;
		try
		{
			scaleFrom = Double.valueOf(bar.getScaleFromExpression());
		}
		catch (NumberFormatException e) { }
		scaleTo = scaleFrom + 100.0;
		try
		{
			scaleTo = Double.valueOf(bar.getScaleToExpression());
		}
		catch (NumberFormatException e) { }
		
		Chart.GridPosition pos;
		DirectionEnum direction = bar.getBars().getDirection();
		// Vertical bars take the vertical label position; all others take the horizontal one.
		if (direction == DirectionEnum.UP ||
			direction == DirectionEnum.DOWN)
		{
			pos = (Chart.GridPosition)EngineChartEnums.getEngineObject(bar.getLabels().getVerLabelsPosition());
		}
		else
		{
			pos = (Chart.GridPosition)EngineChartEnums.getEngineObject(bar.getLabels().getHorLabelsPosition());
		}
		
		try
		{
			// Built at the origin with the model's size; a hidden legend is given size 0.
			shape = new BarChart(null, true, 0, 0, bar.getWidth(), bar.getHeight(), 
				Utilities.createAWTColor(bar.getBackgroundColor()), 
				Utilities.createAWTColor(bar.getBorderColor()),
				bar.getChartArea().getXOffset(),
				bar.getChartArea().getYOffset(),
				bar.getChartArea().getWidth(),
				bar.getChartArea().getHeight(),
				Utilities.createAWTColor(bar.getChartArea().getBackgroundColor()),
				Utilities.createAWTColor(bar.getChartArea().getBorderColor()),
				Utilities.createAWTColor(bar.getLegend().getTextColor()),
				bar.isShowLegend() ? bar.getLegend().getSize() : 0,
				(Chart.Direction)EngineChartEnums.getEngineObject(bar.getLegend().getPlace()),
				(Chart.Direction)EngineChartEnums.getEngineObject(bar.getBars().getDirection()),
				(Chart.ScaleType)EngineChartEnums.getEngineObject(bar.getScaleType()),
				scaleFrom, scaleTo,
				bar.getBars().getRelativeWidth(),
				pos,
				Utilities.createAWTColor(bar.getChartArea().getGridColor()),
				Utilities.createAWTColor(bar.getLabels().getTextColor()),
				dataItems, itemTitles, itemColors)
				{
					private static final long serialVersionUID = 1L;

					// Reports every chart this figure builds as a Java2D Swing presentation.
					public boolean isJava2DSwingPresentation()
					{
						return true;
					}
				};
			
			shape.update();
		}
		catch (Exception e)
		{
			// If construction threw, shape keeps its previous value.
			ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
		}
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	protected Set getDataRelevantProperties()
	{
		return dataRelevantProperties;
	}
}
