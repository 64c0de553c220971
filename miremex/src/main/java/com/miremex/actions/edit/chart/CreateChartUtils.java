/*
 * Builds charts from metrics a user has checked in an SWT table, either as a detached preview
 * shape or as model elements added to a container. A static initializer first finds chart-template
 * folders by scanning the directories beside the editor plugin's bundle, then publishes them per
 * library package. createFigure makes a throwaway chart element filled only with titles and
 * colors, sizes it and returns the drawn shape. addChart instead goes through createChart and a
 * type-specific configure method that fills real expressions and a position, then adds the element
 * with a CreateCommand. Histograms also create and add one data element per metric before the
 * chart itself is added.
 */
package com.miremex.actions.edit.chart;

import com.miremex.engine.analysis.Chart;
import com.miremex.engine.analysis.ChartItem;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.graphicaleditor.figures.analysis.AbstractChartFigure;
import com.miremex.graphicaleditor.figures.analysis.BarChartFigure;
import com.miremex.graphicaleditor.figures.analysis.HistogramFigure;
import com.miremex.graphicaleditor.figures.analysis.PieChartFigure;
import com.miremex.graphicaleditor.figures.analysis.StackChartFigure;
import com.miremex.graphicaleditor.figures.analysis.TimeColorChartFigure;
import com.miremex.graphicaleditor.figures.analysis.TimePlotFigure;
import com.miremex.graphicaleditor.figures.analysis.TimeStackChartFigure;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractOrdinaryChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractTimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ChartType;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.PieChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.StackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMHistogramData;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.util.IdGenerator;
import com.miremex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.widgets.Table;

/**
 * Static-only helper: the private constructor blocks instances, and the template folders are fixed
 * once, when the class is loaded.
 */
public class CreateChartUtils {

    /**
     * Template folder for the engine bundle; it is public and reassignable, and unlike the library
     * folders below it is not put into LIBRARY_PACKAGE_TO_DIR_MAP.
     */
    public static Path MARKUP_CHART_TEMPLATES_DIR = Paths.get("");
    /**
     * Library template folders start as Paths.get("") and keep that value if no matching bundle
     * directory is found or the scan fails.
     */
    private static Path materialHandlingTemplatesDir = Paths.get("");
    private static Path processModelingTemplatesDir = Paths.get("");
    private static Path pedestrianTemplatesDir = Paths.get("");
    private static Path railTemplatesDir = Paths.get("");
    private static Path roadTemplatesDir = Paths.get("");

    private static final String CHART_TEMPLATES_DIR_NAME = "chart_templates";

    /**
     * Maps a library package name to its template folder. Map.of builds it after the scan, so it
     * holds the folder values found at class load and cannot be modified.
     */
    public static final Map<String, Path> LIBRARY_PACKAGE_TO_DIR_MAP;

    /**
     * Base spacing unit: charts are shifted by it per index, histogram data are stacked by it, and
     * the preview sizes are multiples of it.
     */
    private static final double CHART_OFFSET = 20;

    static {
        // Locates the file of this editor plugin's bundle; the parent directory of that file is
        // the folder searched for the other bundles.
        Optional<File> fileOrEmpty = FileLocator.getBundleFileLocation(MireMexGraphicalEditorPlugin.getDefault().getBundle());
        if (fileOrEmpty.isPresent()) {
            try {
                // Each pattern matches the exact bundle name or that name followed by "_" and any
                // suffix. So "com.miremex.engine_x" matches, but "com.miremex.engine.x" does
                // not.
                Pattern markupPattern = Pattern.compile("^com\\.anylogic\\.engine(_.*)?$");
                Pattern materialHandlingPattern = Pattern.compile("^com\\.anylogic\\.material_handling_library(_.*)?$");
                Pattern processModelingPattern = Pattern.compile("^com\\.anylogic\\.process_modeling_library(_.*)?$");
                Pattern pedestrianPattern = Pattern.compile("^com\\.anylogic\\.pedestrian_library(_.*)?$");
                Pattern railPattern = Pattern.compile("^com\\.anylogic\\.rail_library(_.*)?$");
                Pattern roadPattern = Pattern.compile("^com\\.anylogic\\.road_traffic_library(_.*)?$");
                // Lists only the direct entries of that parent, and try-with-resources closes the
                // stream. Files.list gives no order, so if several directories match one pattern,
                // whichever comes last sets the field.
                try (Stream<Path> dirs = Files.list(fileOrEmpty.get().toPath().getParent())) {
                dirs.filter(Files::isDirectory)
                .forEach(path -> {
                    // Each directory is tested against the patterns in turn and sets at most one
                    // field, which gets the chart_templates child path whether or not that child
                    // exists on disk.
                    if (markupPattern.matcher(path.getFileName().toString()).matches()) {
                        MARKUP_CHART_TEMPLATES_DIR = path.resolve(CHART_TEMPLATES_DIR_NAME);
                    } else if (materialHandlingPattern.matcher(path.getFileName().toString()).matches()) {
                        materialHandlingTemplatesDir = path.resolve(CHART_TEMPLATES_DIR_NAME);
                    } else if (processModelingPattern.matcher(path.getFileName().toString()).matches()) {
                        processModelingTemplatesDir = path.resolve(CHART_TEMPLATES_DIR_NAME);
                    } else if (pedestrianPattern.matcher(path.getFileName().toString()).matches()) {
                        pedestrianTemplatesDir = path.resolve(CHART_TEMPLATES_DIR_NAME);
                    } else if (railPattern.matcher(path.getFileName().toString()).matches()) {
                        railTemplatesDir = path.resolve(CHART_TEMPLATES_DIR_NAME);
                    } else if (roadPattern.matcher(path.getFileName().toString()).matches()) {
                        roadTemplatesDir = path.resolve(CHART_TEMPLATES_DIR_NAME);
                    }
                }
                );
                }
            } catch (IOException ignored) {
            }
        } else {
            // Only a missing bundle location is logged. An IOException while listing is swallowed,
            // so fields assigned before it keep their values and the rest keep their defaults.
            Logger.error("Failed to define '%s' path", CHART_TEMPLATES_DIR_NAME);
        }

        // The map reads the fields here, after the scan, so a later assignment to a private field
        // would not reach it.
        LIBRARY_PACKAGE_TO_DIR_MAP = Map.of(
                "com.miremex.libraries.material_handling", materialHandlingTemplatesDir,
                "com.miremex.libraries.processmodeling", processModelingTemplatesDir,
                "com.miremex.libraries.pedestrian", pedestrianTemplatesDir,
                "com.miremex.libraries.rail", railTemplatesDir,
                "com.miremex.libraries.road", roadTemplatesDir
        );
    }

    private CreateChartUtils() {
    }

    /**
     * Create shapes to draw a chart on the canvas.
     */
    @SuppressWarnings({"Convert2Diamond", "unchecked"})
    static Chart<? extends ChartItem> createFigure(ChartType chartType, CheckedItems checkedItems) {
        // Preview chart: the element is made with new rather than ElementCreator and is not added
        // to any container here; its items carry titles and colors with empty expressions.
        final AbstractChart chartElement;
        final AbstractChartFigure chartFigure;

        switch (chartType) {
            case BAR_CHART:
                chartElement = new BarChart();
                addDataItems((BarChart) chartElement, checkedItems.selected);
                chartFigure = new BarChartFigure((BarChart) chartElement);
                break;
            case HISTOGRAM:
                chartElement = new Histogram();
                addHistogramExpressions((Histogram) chartElement, checkedItems.selected);
                chartFigure = new HistogramFigure((Histogram) chartElement);
                break;
            case PIE_CHART:
                chartElement = new PieChart();
                addDataItems((PieChart) chartElement, checkedItems.selected);
                chartFigure = new PieChartFigure((PieChart) chartElement);
                break;
            case STACK_CHART:
                chartElement = new StackChart();
                addDataItems((StackChart) chartElement, checkedItems.selected);
                chartFigure = new StackChartFigure((StackChart) chartElement);
                break;
            case TIME_COLOR_CHART:
                // Time color charts also get two color mappings, red then blue, with only their
                // color set.
                chartElement = new TimeColorChart();
                addTimeExpressions((TimeColorChart) chartElement, checkedItems.selected);
                addColorConditions((TimeColorChart) chartElement);
                chartFigure = new TimeColorChartFigure((TimeColorChart) chartElement);
                break;
            case TIME_PLOT:
                chartElement = new TimePlot();
                addPlotExpressions((TimePlot) chartElement, checkedItems.selected);
                chartFigure = new TimePlotFigure((TimePlot) chartElement);
                break;
            case TIME_STACK_CHART:
                chartElement = new TimeStackChart();
                addTimeExpressions((TimeStackChart) chartElement, checkedItems.selected);
                chartFigure = new TimeStackChartFigure((TimeStackChart) chartElement);
                break;
            // Any other ChartType returns null with no shape, so callers must handle a null
            // result.
            default:
                Logger.error("Chart type does not supported yet");
                return null;
        }

        // Sizes are multiples of CHART_OFFSET: with 20 the chart is 270 high and 620 wide, the
        // chart area is 230 by 230, and the legend sits east with size 270.
        chartElement.setHeight(CHART_OFFSET * 13.5);
        chartElement.setWidth(CHART_OFFSET * 31.0);
        chartElement.getChartArea().setHeight(CHART_OFFSET * 11.5);
        chartElement.getChartArea().setWidth(CHART_OFFSET * 11.5);
        chartElement.getLegend().setPlace(PlaceEnum.EAST);
        chartElement.getLegend().setSize(CHART_OFFSET * 13.5);

        // The element is fully configured before the figure builds its shape and shape data; the
        // legend orientation is set afterward on the shape that createShape produced.
        chartFigure.createShape();
        chartFigure.createShapeData();
        chartFigure.getShape().setLegendOrientation(Chart.LEGEND_VERTICAL);

        // This unchecked cast is what the SuppressWarnings covers: the figure's shape is treated
        // as a Chart of chart items.
        return (Chart<? extends ChartItem>) chartFigure.getShape();
    }

    /**
     * Preview helpers fill every expression slot with an empty string, so the items have titles
     * and colors only; unlike the configure methods used by addChart, they assign no id.
     */
    private static void addDataItems(AbstractOrdinaryChart chart, List<ChartMetric> metrics) {
        for (ChartMetric metric : metrics) {
            chart.addDataItem(new DataItem(metric.getTitle(), "", metric.getColor()));
        }
    }

    private static void addPlotExpressions(AbstractPlot chart, List<ChartMetric> metrics) {
        for (ChartMetric metric : metrics) {
            chart.addDatasetExpression(new PlotExpression(metric.getTitle(), "", "", "", metric.getColor()));
        }
    }

    private static void addTimeExpressions(AbstractTimeChart chart, List<ChartMetric> metrics) {
        for (ChartMetric metric : metrics) {
            chart.addDatasetExpression(new DataSequenceExpression(metric.getTitle(), "", "", metric.getColor()));
        }
    }

    private static void addColorConditions(TimeColorChart chart) {
        ColorMapping colorMapping = new ColorMapping();
        colorMapping.setColor(ColorConstants.red.getRGB());
        chart.addColorConditionExpression(colorMapping);

        colorMapping = new ColorMapping();
        colorMapping.setColor(ColorConstants.blue.getRGB());
        chart.addColorConditionExpression(colorMapping);
    }

    /**
     * Histogram preview expressions pass null for the four trailing arguments.
     */
    private static void addHistogramExpressions(Histogram chart, List<ChartMetric> metrics) {
        for (ChartMetric metric : metrics) {
            chart.addHistogramDataExpression(new HistogramExpression(metric.getTitle(), "", metric.getColor(),
                    null, null, null, null));
        }
    }



    /**
     * Create chart element in the container, placed next to the root element and shifted by the chart index.
     */
    static void addChart(OMAbstractContainerElement modelElement, OMAbstractModelElement rootParent, ChartType chartType, CheckedItems checkedItems, int chartInd) {
        // Root position comes from IXY first, else from an embedded object's presentation
        // coordinates, else stays 0.
        double rootX = 0;
        if (rootParent instanceof IXY) {
            rootX = ((IXY) rootParent).getX();
        } else if (rootParent instanceof OMEmbeddedObject) {
            rootX = ((OMEmbeddedObject) rootParent).getPresentationX();
        }
        double rootY = 0;
        if (rootParent instanceof IXY) {
            rootY = ((IXY) rootParent).getY();
        } else if (rootParent instanceof OMEmbeddedObject) {
            rootY = ((OMEmbeddedObject) rootParent).getPresentationY();
        }
        // Each chart is shifted diagonally by its index: chartInd 2 with the root at (100, 50)
        // gives (140, 90). rootParent must not be null, because its name is read below and, for
        // histograms, inside createChart.
        OMAbstractChart chart = createChart(modelElement, rootParent, chartType, checkedItems.selected, rootX + CHART_OFFSET * chartInd, rootY + CHART_OFFSET * chartInd);

        if (chart == null) {
            Logger.error("Chart cannot be created");
            return;
        }
        // The name becomes the root's name, an underscore and the chart's own name, made unique
        // among the container's current children.
        chart.setName(ModelUtilities.makeUniqueName(rootParent.getName() + "_" + chart.getName(), modelElement.getChildren()));

        // The chart enters the container only through this command; for histograms, the data
        // elements were already added by their own commands inside createChart, so they come
        // first.
        CreateCommand command = new CreateCommand(modelElement, chart, null);
        command.executeInStack();
    }

    /**
     * Prepare chart element according to specified ChartType
     * @return the element to create
     */
    private static OMAbstractChart createChart(OMAbstractContainerElement modelElement, OMAbstractModelElement root
            , ChartType chartType, List<ChartMetric> metrics, double xPos, double yPos) {
        // A null type or an empty metric list yields null, which addChart logs; a null list would
        // throw here instead.
        if (chartType == null || metrics.isEmpty()) {
            Logger.error("Cannot create chart for type '%s'.", chartType);
            return null;
        }
        switch (chartType) {
            case BAR_CHART:
                BarChart barChart = ElementCreator.create(BarChart.class, modelElement);
                return configureOrdinaryChart(barChart, metrics, xPos, yPos);
            case PIE_CHART:
                PieChart pieChart = ElementCreator.create(PieChart.class, modelElement);
                return configureOrdinaryChart(pieChart, metrics, xPos, yPos);
            case STACK_CHART:
                StackChart stackChart = ElementCreator.create(StackChart.class, modelElement);
                return configureOrdinaryChart(stackChart, metrics, xPos, yPos);
            case TIME_STACK_CHART:
                TimeStackChart timeStackChart = ElementCreator.create(TimeStackChart.class, modelElement);
                return configureTimeChart(timeStackChart, metrics, xPos, yPos);
            case TIME_COLOR_CHART:
                TimeColorChart timeColorChart = ElementCreator.create(TimeColorChart.class, modelElement);
                return configureTimeChart(timeColorChart, metrics, xPos, yPos);
            case TIME_PLOT:
                TimePlot timePlot = ElementCreator.create(TimePlot.class, modelElement);
                return configurePlot(timePlot, metrics, xPos, yPos);
            case HISTOGRAM:
                Histogram histogram = ElementCreator.create(Histogram.class, modelElement);
                return configureHistogram(histogram, modelElement, root, metrics, xPos, yPos);
            default:
                Logger.error("Chart type %s is not supported yet.", chartType);
                return null;
        }
    }

    /**
     * Unlike the preview, each data item gets the metric's expression and a fresh id, and the
     * position is set from the offsets computed in addChart.
     */
    private static AbstractOrdinaryChart configureOrdinaryChart(AbstractOrdinaryChart chart, List<ChartMetric> metrics, double xPos, double yPos) {
        for (ChartMetric metric : metrics) {
            chart.addDataItem(newDataItem(metric.getTitle(), metric.getExpression(), metric.getColor()));
        }

        chart.setX(xPos);
        chart.setY(yPos);

        return chart;
    }

    private static OMDataItem newDataItem(String name, String dataSource, int color) {
        // Created through OM8.newAME rather than a constructor, then filled field by field.
        var dataItem = OM8.<OMDataItem>newAME(OMDataItem.class);
        dataItem.setTitle(name);
        dataItem.setExpression(dataSource);
        dataItem.setColor(color);
        dataItem.setId(IdGenerator.getId());

        return dataItem;
    }

    private static AbstractPlot configurePlot(AbstractPlot chart, List<ChartMetric> metrics, double xPos, double yPos) {
        for (ChartMetric metric : metrics) {
            chart.addDatasetExpression(newPlotExpression(metric.getTitle(), metric.getExpression(), metric.getColor()));
        }

        chart.setX(xPos);
        chart.setY(yPos);

        return chart;
    }

    private static OMPlotExpression newPlotExpression(String name, String yExpression, int color) {
        // Only the y expression is filled from the metric; the x and the last string slot stay
        // empty.
        var plotExpression = new PlotExpression(name, "", yExpression, "", color);
        plotExpression.setId(IdGenerator.getId());

        return plotExpression;
    }

    private static AbstractTimeChart configureTimeChart(AbstractTimeChart chart, List<ChartMetric> metrics, double xPos, double yPos) {
        for (ChartMetric metric : metrics) {
            chart.addDatasetExpression(newDataSequenceExpression(metric.getTitle(), metric.getExpression(), metric.getColor()));
        }

        chart.setX(xPos);
        chart.setY(yPos);

        return chart;
    }

    private static OMDataSequenceExpression newDataSequenceExpression(String name, String value, int color) {
        var dataSequenceExpression = new DataSequenceExpression(name, "", value, color);
        dataSequenceExpression.setId(IdGenerator.getId());

        return dataSequenceExpression;
    }

    /**
     * Histograms chart data elements rather than raw expressions, so each metric first becomes a
     * HistogramData element in the container.
     */
    private static Histogram configureHistogram(Histogram chart, OMAbstractContainerElement modelElement, OMAbstractModelElement root, List<ChartMetric> metrics, double xPos, double yPos) {
        List<OMHistogramData> histogramDataList = new ArrayList<>();
        // Every data element shares this title, the root's name plus _data; only the element names
        // are made unique.
        String proposedName = root.getName() + "_data";
        // The data elements join the container only after the loop, so their names are made
        // unique among its children and among each other at once.
        Iterator<String> names = ModelUtilities.makeUniqueNames(proposedName, metrics.size(), modelElement.getChildren()).iterator();

        // Each data element holds the metric's expression, and the chart's expression refers to
        // that element by its name, used as both title and expression.
        for (ChartMetric metric : metrics) {
            HistogramData data = ElementCreator.create(HistogramData.class, modelElement);
            data.setId(IdGenerator.getId());
            data.setName(names.next());
            data.setLabel(new Label(data));
            data.setTitle(proposedName);
            data.setValue(metric.getExpression());
            histogramDataList.add(data);
            chart.addHistogramDataExpression(newHistogramExpression(data.getName(), data.getName(), metric.getColor()));
        }

        // Data elements stack 20 apart, to the left of the chart: with xPos 100, yPos 50 and three
        // metrics they go to (120, 90), (120, 110) and (120, 130), and the chart goes to (140,
        // 90).
        placeHistogramData(histogramDataList, modelElement, xPos + CHART_OFFSET, yPos + 2 * CHART_OFFSET);

        chart.setX(xPos + 2 * CHART_OFFSET);
        chart.setY(yPos + 2 * CHART_OFFSET);

        return chart;
    }

    private static OMHistogramExpression newHistogramExpression(String name, String expression, int color) {
        var histogramExpression = new HistogramExpression(name, expression, color, null, null, null, null);
        histogramExpression.setId(IdGenerator.getId());

        return histogramExpression;
    }

    private static void placeHistogramData(List<OMHistogramData> dataList, OMAbstractContainerElement placeTo, double xPos, double yPos) {
        // createChart already rejects an empty metric list, so on that path this list has one
        // entry per metric.
        if (dataList.isEmpty()) {
            Logger.error("Histogram Data Element(s) cannot be created");
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            dataList.get(i).setX(xPos);
            dataList.get(i).setY(yPos + CHART_OFFSET * i);
            // Each data element is added by its own command, before addChart runs the chart's
            // command.
            CreateCommand command = new CreateCommand(placeTo, (OMAbstractModelElement) dataList.get(i), null);
            command.executeInStack();
        }
    }

    /**
     * Holds the metrics whose table rows are checked, in row order.
     */
    static class CheckedItems {
        private final List<ChartMetric> selected = new ArrayList<>();

        CheckedItems(List<ChartMetric> items, Table table) {
            // Row i maps to items.get(i), so items must have at least as many entries as the table
            // has rows, in the same order.
            for (int i = 0; i < table.getItemCount(); i++) {
                if (table.getItem(i).getChecked()) {
                    selected.add(items.get(i));
                }
            }
        }
    }


}
