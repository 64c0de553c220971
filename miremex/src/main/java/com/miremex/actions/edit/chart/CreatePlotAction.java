/*
 * Builds a Plot chart from the data sets chosen in the viewer, with one plot expression for each
 * data set. createChart creates the chart under the given parent and asks getExpression for an
 * expression for every element, skipping null results. Each expression gets the next predefined
 * color from the colorId field it shares with the superclass, a fresh id, and a title built from
 * nameFormat. The generic getExpression override sends graphical elements to the data-set overload
 * by casting them.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Plot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMDataSet;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

/**
 * Generic action for creating plot chart
 */
public class CreatePlotAction extends AbstractCreateChartAction {
    /**
     * Uses the superclass's default name format, then sets the plot tool icon.
     */
    public CreatePlotAction(FigureCanvasViewer viewer, DataSet[] dataSets, String text) {
        super(viewer, dataSets, text);
        setImageDescriptor(imageManager.findImage(
                "icons/etool16/TimePlot_edit.gif")); //$NON-NLS-1$
    }

    /**
     * Same as the other constructor, but the caller supplies the format that later turns each data
     * set name into an expression title.
     */
    public CreatePlotAction(FigureCanvasViewer viewer,
                                DataSet[] dataSets, String text, String nameFormat) {
        super(viewer, dataSets, text, nameFormat);
        setImageDescriptor(imageManager.findImage(
                "icons/etool16/TimePlot_edit.gif")); //$NON-NLS-1$
    }

    @Override
    protected Plot createChart(OMAbstractContainerElement parent) {
        final Plot chart = ElementCreator.create(Plot.class, parent);
        // Treats the inherited elements array as data sets, so every selected element must be an
        // OMDataSet.
        for (OMDataSet dataSet : (OMDataSet[]) elements) {
            OMPlotExpression dataset = getExpression(dataSet);
            if (dataset != null)
                chart.addDatasetExpression(dataset);
        }

        // Auto update is switched off on every chart this action builds.
        chart.setAutoUpdate(false);

        return chart;
    }

    protected OMPlotExpression getExpression(OMDataSet dataSet) {
         // The previous colorId is passed back in, so each new expression's color depends on the
         // one chosen for the expression before it.
         colorId = ColorTools.getPredefinedColor(colorId);
         // The data set name is passed as the first argument and nameFormat gives the title, so a
         // format of "%s values" with a data set named Sales gives "Sales values".
         PlotExpression expression = new PlotExpression(dataSet.getName(),
                      String.format(nameFormat, dataSet.getName()),
                      "", "", colorId); //$NON-NLS-1$ //$NON-NLS-2$

        expression.setId(IdGenerator.getId());
        // Data set plots draw the data set itself, so the value-expression mode is turned off.
        expression.setUseValueExpression(false);

        return expression;
    }

    @Override
    protected OMExpression getExpression(OMAbstractGraphicalElement element) {
        return getExpression((OMDataSet) element);
    }
}
