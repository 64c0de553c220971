/*
 * Builds the editor preview of a time plot. createShape reads the vertical scale and time window
 * from the model's expression strings and constructs an engine TimePlot from the model's layout,
 * colour, legend and label settings. createShapeData fills one synthetic damped-sine DataSet per
 * dataset expression, along with its title and line appearance. Both methods share the scale
 * fields, the cached pointData array and the per-series lists that the TimePlot constructor
 * receives; when a plot already exists, createShapeData clears, refills and updates it.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.Chart2DPlot;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.TimePlot;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TimePlotFigure extends AbstractChartFigure {
    /**
     * Names of model changes that affect the series; the static block below also adds them to
     * relevantPropertyNames, so every data change is relevant too.
     */
    private static final Set dataPropertyNames = Utilities.createHashSet(new String[]{"Abstract Plot Data Item Added",
            "Abstract Plot Data Item Removed", "Draw Line", "Fill Area Under Line",
            "Item Expression", "Interpolation", "Item Line Width", "Item Point Style", "Item Color",
            "Item Title"});
    private static final Set<String> relevantPropertyNames = Utilities.createHashSet(new String[]{"x", "y", "Width",
            "Height", "Abstract Chart Background Color", "Abstract Chart Border Color", "Chart Area X Offset",
            "Chart Area Y Offset", "Chart Area Width", "Chart Area Height", "Chart Area Background Color",
            "Chart Area Border Color", "Legend Text Color", "Legend Size", "Legend Place", "Show Legend",
            "Time Window Expression Code", "Chart Vertical Scale Type", "Chart Vertical Scale From Code",
            "Chart Vertical Scale To Code", "Labels Horizontal Position", "Labels Vertical Position", "Chart Area Grid Color",
            "Labels Text Color", "Label Format", "Draw Line", "Fill Area Under Line", "Interpolation"});
    /**
     * Stays null until a createShape call succeeds, which is why createShapeData checks it before
     * touching it.
     */
    private TimePlot plot;

    private ArrayList<DataSet> dataSets;
    private ArrayList<Chart2DPlot.Appearance> appearances;
    private ArrayList<String> seriesTitles;

    /**
     * Interleaved x,y pairs, 2 * 30 values per series, kept across calls so the preview curves
     * stay the same until the series count changes.
     */
    private double[] pointData;

    private static final int POINT_COUNT = 30;

    static {
        relevantPropertyNames.addAll(dataPropertyNames);
    }

    public TimePlotFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot omElement) {
        super(omElement);
    }

    @Override
    public TimePlot getShape() {
        return plot;
    }

    @Override
    public void createShapeData() {
        com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot timePlot =
                (com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot) this.chart;

        // Clears the old series before they are re-added below, so repeated calls do not stack
        // duplicates.
        if (plot != null) {
            plot.removeAll();
        }

        final int seriesNumber = timePlot.getDatasetExpressions().size();

        final int pointCount = 30;
        // Recomputes only when the size no longer matches, e.g. 2 series need 120 values;
        // otherwise stored values are reused even if timeWindow or the scale changed since. With
        // no expressions the array is empty and the loop does not run.
        boolean newData = pointData == null || (pointData != null && pointData.length != 2 * pointCount * seriesNumber);
        if (newData) {
            pointData = new double[2 * pointCount * seriesNumber];
        }

        // Fresh lists each call; createShape hands these references to the TimePlot constructor,
        // so they hold whatever the latest call built.
        dataSets = new ArrayList<DataSet>();
        appearances = new ArrayList<Chart2DPlot.Appearance>();
        seriesTitles = new ArrayList<String>();

        // Sample damped sine curves used to preview the plot in the editor
        final double timeInterval = 0.99 * timeWindow / (pointCount - 1);
        // With the default window of 60, timeInterval is 0.99 * 60 / 29 ≈ 2.048, so x runs from 0
        // to about 59.4, just inside the window.
        int seriesIndex = 0;
        for (OMPlotExpression expression : (List<OMPlotExpression>) (List) timePlot.getDatasetExpressions()) {
            DataSet dataSet = new DataSet(pointCount);

            for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                // Each series owns a block of 60 values: series 1, point 3 gives 1 * 60 + 3 * 2 =
                // 66 for x and 67 for y.
                final int index = seriesIndex * 2 * pointCount + pointIndex * 2;
                if (newData) {
                    final double x = pointIndex * timeInterval;
                    // Series 0 gets frequency 5 * 1.7 = 8.5, factor 1, sign +1 and phase 0; series
                    // 1 gets about 6.23, 10 / 11 ≈ 0.91, sign -1 and phase 12 for a window of 60.
                    final double frequency = 5.0 * (1.2 / ((double) seriesIndex + 1.2) + 0.7);
                    final double deviationFactor =
                            10.0 / ((double) seriesIndex + 10);
                    final double deviationSign = 1.0 - 2.0 * (seriesIndex % 2);
                    final double phase = 0.2 * timeWindow * ((double) seriesIndex);

                    // Amplitude decays to e^-0.6 ≈ 0.55 of its start over one window; series 0
                    // starts at 1.05 * 100 = 105 for the default scale of 0 to 100.
                    final double y = 1.05 / Math.exp(
                            0.6 * x / timeWindow) * deviationFactor * deviationSign * (verScaleTo - verScaleFrom);

                    pointData[index] = x;
                    // The sine is centred on verScaleFrom, so series 0 begins exactly at the lower
                    // bound, where sin(0) = 0.
                    pointData[index + 1] = verScaleFrom + y * Math.sin(frequency * (x + phase) / timeWindow);
                }

                dataSet.add(pointData[index], pointData[index + 1]);
            }
            seriesIndex += 1;

            // Combines the expression's colour, line width and point style with the chart-wide
            // line, fill and interpolation settings; an existing plot receives the same values
            // through addDataSet.
            Chart2DPlot.Appearance appearance =
                    new Chart2DPlot.Appearance(Utilities.createAWTColor(expression.getColor()),
                            timePlot.isDrawLine(), timePlot.isFillAreaUnderLine(),
                    (Chart.InterpolationType) EngineChartEnums.getEngineObject(timePlot.getInterpolation()),
                    expression.getLineWidth(),
                    (Chart.PointStyle) EngineChartEnums.getEngineObject(expression.getPointStyle()));

            dataSets.add(dataSet);
            seriesTitles.add(expression.getTitle());
            appearances.add(appearance);

            if (plot != null) {
                plot.addDataSet(dataSet, expression.getTitle(), Utilities.createAWTColor(expression.getColor()),
                        timePlot.isDrawLine(), timePlot.isFillAreaUnderLine(),
                        (Chart.InterpolationType) EngineChartEnums.getEngineObject(timePlot.getInterpolation()),
                        expression.getLineWidth(),
                        (Chart.PointStyle) EngineChartEnums.getEngineObject(expression.getPointStyle()));
            }
        }

        if (plot != null) {
            plot.update();
        }
    }

    /**
     * Defaults until createShape parses the model; createShapeData scales its preview curves by
     * these values.
     */
    double verScaleFrom = 0.0;
    double verScaleTo = 100.0;
    double timeWindow = 60.0;

    @Override
    public void createShape() {
        com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot timePlot =
                (com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot) this.chart;

        try {
            // A non-numeric expression raises NumberFormatException, and the field keeps its
            // previous or default value.
            verScaleFrom = Double.valueOf(timePlot.getVerScaleFromExpression());
        } catch (NumberFormatException e) {
        }
        // Makes the fallback upper bound follow the lower one, e.g. from 20 gives 120 when the
        // upper expression does not parse.
        verScaleTo = verScaleFrom + 100.0;
        try {
            verScaleTo = Double.valueOf(timePlot.getVerScaleToExpression());
        } catch (NumberFormatException e) {
        }
        try {
            timeWindow = Double.valueOf(timePlot.getTimeWindowExpression());
        } catch (NumberFormatException e) {
        }

        try {
            // Any exception while building the chart is logged below, leaving plot at its previous
            // value; a hidden legend is passed as size 0.
            plot = new TimePlot(null, true, 0.0, 0.0,
                    timePlot.getWidth(), timePlot.getHeight(), Utilities.createAWTColor(timePlot.getBackgroundColor()),
                    Utilities.createAWTColor(timePlot.getBorderColor()),
                    timePlot.getChartArea().getXOffset(), timePlot.getChartArea().getYOffset(),
                    timePlot.getChartArea().getWidth(), timePlot.getChartArea().getHeight(),
                    Utilities.createAWTColor(timePlot.getChartArea().getBackgroundColor()),
                    Utilities.createAWTColor(timePlot.getChartArea().getBorderColor()),
                    Utilities.createAWTColor(timePlot.getLegend().getTextColor()),
                    timePlot.isShowLegend()? timePlot.getLegend().getSize() : 0.0,
                    (Chart.Direction) EngineChartEnums.getEngineObject(timePlot.getLegend().getPlace()),
                    timeWindow,
                    Chart.WINDOW_MOVES_WITH_DATA,
                    ModelUtilitiesEx.getDateFormatPattern(timePlot.getLabelFormat()),
                    (Chart.ScaleType) EngineChartEnums.getEngineObject(timePlot.getVerScaleType()),
                    verScaleFrom, verScaleTo,
                    (Chart.GridPosition) EngineChartEnums.getEngineObject(timePlot.getLabels().getHorLabelsPosition()),
                    (Chart.GridPosition) EngineChartEnums.getEngineObject(timePlot.getLabels().getVerLabelsPosition()),
                    Utilities.createAWTColor(timePlot.getChartArea().getGridColor()),
                    Utilities.createAWTColor(timePlot.getLabels().getTextColor()),
                    dataSets, seriesTitles, appearances) {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean isJava2DSwingPresentation() {
                    return true;
                }
            };

            // Date formatting is applied before update, so the first redraw already uses it.
            setupChartForDateFormatting(plot, timePlot);

            plot.update();
        } catch (Exception e) {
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
