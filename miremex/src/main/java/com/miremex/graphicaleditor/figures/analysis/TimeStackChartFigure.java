/*
 * Builds the editor preview of a stacked time chart. createShape reads the vertical upper bound
 * and time window from the model's expression strings and constructs an engine TimeStackChart from
 * the model's layout, colour, legend and label settings. createShapeData fills one synthetic
 * non-negative DataSet per dataset expression, along with its title and colour. Both methods share
 * the scale fields, the cached pointData array and the per-series lists passed to the constructor;
 * an existing chart is cleared, refilled and updated by createShapeData.
 */
package com.miremex.graphicaleditor.figures.analysis;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.analysis.TimeStackChart;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.EngineChartEnums;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TimeStackChartFigure extends AbstractChartFigure {
    /**
     * Model changes that affect the series; the static block merges them into
     * relevantPropertyNames.
     */
    private static final Set dataPropertyNames = Utilities.createHashSet(new String[]{"Dataset Expression Added",
            "Dataset Expression Removed", "Item Expression",
            "Item Color", "Item Title"});
    private static final Set<String> relevantPropertyNames = Utilities.createHashSet(new String[]{"x", "y", "Width",
            "Height", "Abstract Chart Background Color", "Abstract Chart Border Color", "Chart Area X Offset",
            "Chart Area Y Offset", "Chart Area Width", "Chart Area Height", "Chart Area Background Color",
            "Chart Area Border Color", "Legend Text Color", "Legend Size", "Legend Place", "Show Legend",
            "Time Window Expression Code", "Chart Vertical Scale Type", "Chart Vertical Scale To Code",
            "Labels Horizontal Position", "Labels Vertical Position", "Chart Area Grid Color",
            "Labels Text Color", "Label Format"});
    /**
     * Null until createShape succeeds; createShapeData refreshes it only when present.
     */
    private TimeStackChart stackChart;

    private ArrayList<DataSet> dataSets;
    private ArrayList<Color> colors;
    private ArrayList<String> seriesTitles;

    /**
     * Interleaved x,y pairs, 2 * 25 values per series, reused until the number of dataset
     * expressions changes.
     */
    private double[] pointData;

    private static final int POINT_COUNT = 25;

    static {
        relevantPropertyNames.addAll(dataPropertyNames);
    }

    public TimeStackChartFigure(com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart omElement) {
        super(omElement);
    }

    @Override
    public TimeStackChart getShape() {
        return stackChart;
    }

    @Override
    public void createShapeData() {
        com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart timeStackChart =
                (com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart) this.chart;

        if (stackChart != null) {
            // Drops the old series before re-adding them, so repeated calls do not duplicate them.
            stackChart.removeAll();
        }

        final int pointCount = 25;
        // E.g. 3 expressions need 150 values; while the length matches, stored values are reused
        // even if timeWindow or verScaleTo changed since.
        boolean newData = pointData == null ||
                (pointData != null && pointData.length != 2 * pointCount * timeStackChart.getDatasetExpressions().size());
        if (newData) {
            pointData = new double[2 * pointCount * timeStackChart.getDatasetExpressions().size()];
        }

        dataSets = new ArrayList<DataSet>();
        colors = new ArrayList<Color>();
        seriesTitles = new ArrayList<String>();

        // Sample non-negative curves used to preview the chart in the editor
        final double timeInterval = 0.99 * timeWindow / (pointCount - 1);
        // With the default window of 60, timeInterval is 0.99 * 60 / 24 = 2.475, so x spans 0 to
        // 59.4.
        int seriesIndex = 0;
        for (OMColoredExpression expression : (List<OMColoredExpression>) (List) timeStackChart.getDatasetExpressions()) {
            DataSet dataSet = new DataSet(pointCount);

            for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                // Series 2, point 4 gives 2 * 50 + 4 * 2 = 108 for x and 109 for y.
                final int index = seriesIndex * 2 * pointCount + pointIndex * 2;
                if (newData) {
                    final double x = pointIndex * timeInterval;
                    // Series 0 gets frequency 8.5, factor 1, sign +1 and phase 0; higher series
                    // get lower frequency, smaller factor, alternating sign and a phase of 0.2 *
                    // timeWindow per index.
                    final double frequency = 5.0 * (1.2 / ((double) seriesIndex + 1.2) + 0.7);
                    final double deviationFactor =
                            10.0 / ((double) seriesIndex + 10);
                    final double deviationSign = 1.0 - 2.0 * (seriesIndex % 2);
                    final double phase = 0.2 * timeWindow * ((double) seriesIndex);

                    final double shift = 0.0;
                    final double min = 0.0;
                    // Since min is 0, the amplitude scales with verScaleTo alone.
                    final double max = verScaleTo;

                    // At x = 0 for series 0, sin(0) = 0, so y = 1.5; the sine term's peak there is
                    // 1.05 * 100 = 105 with the default scale, decaying with x.
                    final double y = shift + 1.5 + 1.05 / Math.exp(
                            0.6 * x / timeWindow) * deviationFactor * deviationSign * (max - min) * Math.sin(
                            frequency * (x + phase) / timeWindow);

                    pointData[index] = x;
                    // The absolute value keeps every sample non-negative, folding odd series'
                    // negative sign and the sine's negative half back above zero.
                    pointData[index + 1] = Math.abs(y);
                }

                dataSet.add(pointData[index], pointData[index + 1]);
            }
            seriesIndex += 1;

            dataSets.add(dataSet);
            // Kept in the same order as dataSets and seriesTitles, one entry per expression.
            colors.add(Utilities.createAWTColor(expression.getColor()));
            seriesTitles.add(expression.getTitle());

            if (stackChart != null) {
                stackChart.addDataSet(dataSet, expression.getTitle(), Utilities.createAWTColor(expression.getColor()));
            }
        }

        if (stackChart != null) {
            stackChart.update();
        }
    }

    /**
     * Defaults until createShape parses the model; only an upper bound is read for this chart.
     */
    double verScaleTo = 100.0;
    double timeWindow = 60.0;

    @Override
    public void createShape() {
        com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart timeStackChart =
                (com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart) this.chart;

        try {
            // A non-numeric expression raises NumberFormatException, leaving the previous or
            // default value in place.
            verScaleTo = Double.valueOf(timeStackChart.getVerScaleToExpression());
        } catch (NumberFormatException e) {
        }
        try {
            timeWindow = Double.valueOf(timeStackChart.getTimeWindowExpression());
        } catch (NumberFormatException e) {
        }

        try {
            // Exceptions during construction are logged below and stackChart keeps its previous
            // value; a hidden legend is passed as size 0.
            stackChart = new TimeStackChart(null, true, 0.0, 0.0,
                    timeStackChart.getWidth(), timeStackChart.getHeight(),
                    Utilities.createAWTColor(timeStackChart.getBackgroundColor()),
                    Utilities.createAWTColor(timeStackChart.getBorderColor()),
                    timeStackChart.getChartArea().getXOffset(), timeStackChart.getChartArea().getYOffset(),
                    timeStackChart.getChartArea().getWidth(), timeStackChart.getChartArea().getHeight(),
                    Utilities.createAWTColor(timeStackChart.getChartArea().getBackgroundColor()),
                    Utilities.createAWTColor(timeStackChart.getChartArea().getBorderColor()),
                    Utilities.createAWTColor(timeStackChart.getLegend().getTextColor()),
                    timeStackChart.isShowLegend()? timeStackChart.getLegend().getSize() : 0.0,
                    (Chart.Direction) EngineChartEnums.getEngineObject(timeStackChart.getLegend().getPlace()),
                    timeWindow,
                    Chart.WINDOW_MOVES_WITH_DATA,
                    ModelUtilitiesEx.getDateFormatPattern(timeStackChart.getLabelFormat()),
                    (Chart.ScaleType) EngineChartEnums.getEngineObject(timeStackChart.getVerScaleType()),
                    verScaleTo,
                    (Chart.GridPosition) EngineChartEnums.getEngineObject(timeStackChart.getLabels().getHorLabelsPosition()),
                    (Chart.GridPosition) EngineChartEnums.getEngineObject(timeStackChart.getLabels().getVerLabelsPosition()),
                    Utilities.createAWTColor(timeStackChart.getChartArea().getGridColor()),
                    Utilities.createAWTColor(timeStackChart.getLabels().getTextColor()),
                    dataSets, seriesTitles, colors) {
                private static final long serialVersionUID = 1L;

                @Override
                public boolean isJava2DSwingPresentation() {
                    return true;
                }
            };

            // Date formatting is set before update, so the first redraw already uses it.
            setupChartForDateFormatting(stackChart, timeStackChart);

            stackChart.update();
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
