/*
 * Shows each dataset expression of a model plot chart as a synthetic 25-point curve in an engine
 * Plot. createShapeData builds one DataSet, appearance and title per expression and keeps them in
 * lists that createShape passes to the Plot constructor, so createShapeData has to run before the
 * Plot is built. Once the Plot exists, createShapeData refreshes it in place instead. createShape
 * reads the axis ranges from the model's scale expressions before constructing the Plot.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.Chart2DPlot;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.Plot;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PlotFigure extends AbstractChartFigure {

	/**
	 * Property names whose change affects the generated data sets. The static block merges them
	 * into relevantProperties, where the shared "Draw Line" and "Interpolation" entries collapse
	 * into one each.
	 */
	private static final Set<String> dataRelevantProperties = Utilities.createHashSet(new String[] {
			"Abstract Plot Data Item Added",
			"Abstract Plot Data Item Removed",
			"Draw Line",
			"Item Expression",
			"Interpolation",
			"Item Line Width",
			"Item Point Style",
			"Item Color", 
			"Item Title"});
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
			"x", "y", 
			"Width", "Height",
			"Abstract Chart Background Color", "Abstract Chart Border Color", 
			"Chart Area X Offset", "Chart Area Y Offset",
			"Chart Area Width", "Chart Area Height",
			"Chart Area Background Color", "Chart Area Border Color", 
			"Legend Text Color", "Legend Size",
			"Legend Place", "Show Legend", 
			"Chart Horizontal Scale Type", "Chart Horizontal Scale From Code",
			"Chart Horizontal Scale To Code", "Chart Vertical Scale Type",
			"Chart Vertical Scale From Code", "Chart Vertical Scale To Code", 
			"Labels Horizontal Position", "Labels Vertical Position",
			"Chart Area Grid Color", "Labels Text Color", 
			"Draw Line", "Interpolation"});
	static {
		relevantProperties.addAll(dataRelevantProperties);
	}
	
	private Plot plot;
	private ArrayList<DataSet> dataSets;
	private ArrayList<Chart2DPlot.Appearance> appearances;
	private ArrayList<String> titles;
	/**
	 * Flat cache of generated coordinates, x then y for each point, expression after expression.
	 * It is reused as long as its length still fits the current expression count.
	 */
	private double[] points;
	
	private final static int POINT_COUNT = 25;
	
	/**
	 * Axis ranges used both to scale the generated curves and to build the Plot. createShape fills
	 * them from the model's scale expressions.
	 */
	double horScaleFrom = 0;
	double horScaleTo = 100;
	double verScaleFrom = 0;
	double verScaleTo = 100;

	public PlotFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.Plot chart) {
		super(chart);
	}

	@Override
	public Plot getShape() {
		return plot;
	}
	@Override
	public void createShapeData() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.Plot chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.Plot)this.chart;
		
		// Existing data sets are dropped before the loop below re-adds one per expression.
		if (plot != null)
			plot.removeAll();
		
		int datasetCount = POINT_COUNT;
		int plotCount = chart.getDatasetExpressions().size();
		
		// Points are regenerated only when the required length of 2 × 25 × expression count
		// changes. Otherwise earlier values are reused, so a changed axis range alone does not
		// move them.
		boolean generate =
				points == null
				|| points.length != 2*datasetCount*plotCount;
		if (generate) {
			points = new double[2*datasetCount*plotCount];
		}

		dataSets = new ArrayList<>();
		appearances = new ArrayList<>();
		titles = new ArrayList<>();
		int p = 0;
		for (OMPlotExpression e : (List<OMPlotExpression>) (List) chart.getDatasetExpressions()) {

			DataSet dataSet = new DataSet(datasetCount);
			for (int i = 0; i < datasetCount; i++) {
				// Position of point i of expression p in the flat array: p = 1, i = 3 gives 50 + 6
				// = 56 for x and 57 for y.
				int index = p*2*datasetCount + i*2;
				if (generate) {
					// The angle covers one full turn from i = 0 to i = 24, with a phase shift of
					// 0.3 per expression. For p = 0, kx = 0.625 and ampl = 0.96, so x = from +
					// 0.96·range·cos(0.625a), which stays within from ± 0.96·range.
					double a = i*6.283185307179586/(datasetCount - 1) + (0.5 + 0.3*p);
					double kx = (2 + p)/3.2;
					double ky = 1.1;
					double ampl = 9.6/(p + 10);
					points[index]   = horScaleFrom + ampl*(horScaleTo - horScaleFrom)*Math.cos(kx*a);
					points[index+1] = verScaleFrom + ampl*(verScaleTo - verScaleFrom)*Math.sin(ky*a);
				}
				
				dataSet.add(points[index], points[index+1]);
			}
			p++;

			// Line drawing and interpolation come from the chart, while color, width and point
			// style come from each expression.
			Chart2DPlot.Appearance appearance = new Chart2DPlot.Appearance(
					Utilities.createAWTColor(e.getColor()), 
					chart.isDrawLine(), 
					(Chart.InterpolationType) EngineChartEnums.getEngineObject(chart.getInterpolation()),
					e.getLineWidth(),
					(Chart.PointStyle)EngineChartEnums.getEngineObject(e.getPointStyle()));
			
			dataSets.add(dataSet);
			appearances.add(appearance);
			titles.add(e.getTitle());
			
			// When the Plot already exists, the same settings go straight to it, since the lists
			// are handed over only when createShape builds a new Plot.
			if (plot != null)
				plot.addDataSet(dataSet, e.getTitle(), 
						Utilities.createAWTColor(e.getColor()), 
						chart.isDrawLine(), 
						(Chart.InterpolationType) EngineChartEnums.getEngineObject(chart.getInterpolation()),
						e.getLineWidth(),
						(Chart.PointStyle)EngineChartEnums.getEngineObject(e.getPointStyle()));
		}
		
		if (plot != null)
			plot.update();
	}

	@Override
	public void createShape() {
		com.miremex.objectmodel.elements.graphical.analysis.charts.Plot chart = (com.miremex.objectmodel.elements.graphical.analysis.charts.Plot)this.chart;
		
		try {
			// A scale expression that is not a plain number leaves the field as it was.
			verScaleFrom = Double.valueOf(chart.getVerScaleFromExpression());
		} 
		catch (NumberFormatException nfe) { 
			/// ignore 
		}
		// Assigned after the lower bound is parsed, so a missing upper bound defaults to 100 above
		// it: from "20" with an unparsable "to" gives 120.
		verScaleTo = verScaleFrom + 100;
		try {
			verScaleTo = Double.valueOf(chart.getVerScaleToExpression());
		} catch (NumberFormatException nfe) {
			/// ignore
		}

		try {
			horScaleFrom = Double.valueOf(chart.getHorScaleFromExpression());
		} 
		catch (NumberFormatException nfe) { 
			/// ignore 
		}

		horScaleTo = horScaleFrom + 100;
		try {
			horScaleTo = Double.valueOf(chart.getHorScaleToExpression());
		} catch (NumberFormatException nfe) {
			/// ignore
		}

		try {
			// The legend size is passed as 0 when Show Legend is off, and the anonymous subclass
			// reports a Java2D Swing presentation.
			plot = new Plot(null, true, 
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
					(Chart.ScaleType) EngineChartEnums.getEngineObject(chart.getHorScaleType()), 
					horScaleFrom, horScaleTo, 
					(Chart.ScaleType) EngineChartEnums.getEngineObject(chart.getVerScaleType()), 
					verScaleFrom, verScaleTo,
					(Chart.GridPosition) EngineChartEnums.getEngineObject(chart.getLabels().getHorLabelsPosition()),
					(Chart.GridPosition) EngineChartEnums.getEngineObject(chart.getLabels().getVerLabelsPosition()),
					Utilities.createAWTColor(chart.getChartArea().getGridColor()),
					Utilities.createAWTColor(chart.getLabels().getTextColor()), 
					dataSets, titles, appearances) {
				
				private static final long serialVersionUID = 1L;

				public boolean isJava2DSwingPresentation() {
					return true;
				}
			};
			plot.update();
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
