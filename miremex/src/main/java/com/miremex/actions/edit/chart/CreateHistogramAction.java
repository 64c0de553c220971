/*
 * Builds a Histogram chart in a given container from the HistogramData elements held in the
 * inherited action state, with one histogram expression per data element. createChart calls
 * getExpression for each element in array order. Each call advances the shared colorId several
 * times, so colors differ both between and within expressions.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.HistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.HistogramData;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

public class CreateHistogramAction extends AbstractCreateChartAction<Histogram, HistogramData, OMHistogramExpression> {

    /**
     * Both constructors defer to the base action and set the same bar chart icon.
     */
    public CreateHistogramAction(FigureCanvasViewer viewer, HistogramData[] datas, String title) {
        super(viewer, datas, title);
        setImageDescriptor(imageManager.findImage("icons/etool16/BarChart_edit.gif"));
    }

    public CreateHistogramAction(FigureCanvasViewer viewer, HistogramData[] datas, String title, String toolTip) {
        super(viewer, datas, title, toolTip);
        setImageDescriptor(imageManager.findImage("icons/etool16/BarChart_edit.gif"));
    }

    @Override
    protected Histogram createChart(OMAbstractContainerElement placeTo) {
        Histogram histogram = ElementCreator.create(Histogram.class, placeTo);
        for (HistogramData element : elements) {
            OMHistogramExpression expression = getExpression(element);
            if(expression != null) {
                histogram.addHistogramDataExpression(expression);
            }
            // The flag is overwritten on each pass, so the last element's auto-update setting
            // wins.
            histogram.setAutoUpdate(element.isAutoUpdate());
        }
        return histogram;
    }

    @Override
    protected OMHistogramExpression getExpression(HistogramData element) {
        // colorId steps six times per call: once here, then once for each of the five arguments
        // after the two names. Java evaluates those arguments left to right, so each gets the next
        // value in turn, and the last value carries into the next element's call.
        colorId = ColorTools.getPredefinedColor(colorId);
        HistogramExpression expression = new HistogramExpression(element.getName(), element.getName(), colorId = ColorTools.getPredefinedColor(colorId),
                colorId = ColorTools.getPredefinedColor(colorId), colorId = ColorTools.getPredefinedColor(colorId),
                colorId = ColorTools.getPredefinedColor(colorId), colorId = ColorTools.getPredefinedColor(colorId));
        expression.setId(IdGenerator.getId());
        expression.setName(element.getName());
        // The name passed as the expression above is replaced by the element name formatted
        // through nameFormat.
        expression.setExpression(String.format(nameFormat, element.getName()));
        return expression;
    }
}
