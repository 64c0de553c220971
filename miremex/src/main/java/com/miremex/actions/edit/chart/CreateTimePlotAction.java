/*
 * Builds a TimePlot chart from selected variables and sizes its time window from the model's first
 * experiment. createChart adds one expression for each scalar variable and, for any other
 * variable, the list that the inherited generate fills in. getExpression and makeExpression create
 * those expressions, each with the next predefined color taken from the shared colorId field and a
 * fresh id. The window is set only for a fixed-stop run shorter than timeWindowLimit; otherwise
 * the chart keeps the window it was created with.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic action for creating Time Plot chart
 */
public class CreateTimePlotAction extends AbstractArrayCreateChartAction<TimePlot, OMVariable, OMPlotExpression> {
    /**
     * Model-time span below which the chart's time window is shrunk to the whole run.
     */
    private double timeWindowLimit = 100.0d;

    public CreateTimePlotAction(FigureCanvasViewer viewer, OMVariable[] variables, String text) {
        super(viewer, variables, text);
        setImageDescriptor(imageManager.findImage(
                            "icons/etool16/TimePlot_edit.gif")); //$NON-NLS-1$
    }

    @Override
    protected TimePlot createChart(OMAbstractContainerElement parent) {
        TimePlot chart = ElementCreator.create(TimePlot.class, parent);
        // Only the first experiment returned by the collection's iterator is consulted, and with
        // no experiments the window step is skipped.
        if (parent.getModel().getExperiments().size() != 0) {
            OMExperiment experiment = parent.getModel().getExperiments().iterator().next();
            OMExperimentModelTimeProperties modelTimeProperties = experiment.getModelTimeProperties();
            // Example: initial time 0 and final time 50 give 50.0, which is below 100, so the
            // window expression becomes "50.0"; a span of 200 leaves the window as created.
            Double simTime = modelTimeProperties.getFinalTime() - modelTimeProperties.getInitialTime();
            if (modelTimeProperties.getStopOption() == StopOptionsEnum.STOP_AT_TIME && simTime < timeWindowLimit)
                chart.setTimeWindowExpression(simTime.toString());
        }
        for (OMVariable variable : elements) {
            // Plain variables and non-array dynamic variables each give one expression.
            if (variable instanceof OMPlainVariable || (variable instanceof OMDynamicVariable && !((OMDynamicVariable) variable).isArray())) {
                chart.addDatasetExpression(getExpression(variable));
            } else {
                // Any other variable is resolved through getRealVariable, cast to a dynamic
                // variable and expanded into several expressions.
                for (OMPlotExpression dataset : getFirstArrayExpressions((OMDynamicVariable) getRealVariable(variable)))
                    chart.addDatasetExpression(dataset);
            }
        }

        return chart;
    }

    @Override
    protected OMPlotExpression getExpression(OMVariable variable) {
        // The resolved variable's name is used both as the data set and as the series.
        OMVariable omVariable = getRealVariable(variable);
        return makeExpression(omVariable.getName(), omVariable.getName());
    }

    @Override
    protected List<OMPlotExpression> getFirstArrayExpressions(OMDynamicVariable variable) {
        List<OMPlotExpression> ret = new ArrayList<>();
        // The inherited generate fills ret in place, and this method returns the result as a list.
        generate(variable, ret);
        return ret;
    }

    @Override
    protected OMPlotExpression makeExpression(String dataset, String series) {
        colorId = ColorTools.getPredefinedColor(colorId);
        // Unlike the data set plot, the series goes in the third argument and the second and
        // fourth arguments stay empty.
        PlotExpression expression = new PlotExpression(dataset, "", series, "", colorId);  //$NON-NLS-1$
        expression.setId(IdGenerator.getId());
        return expression;
    }
}
