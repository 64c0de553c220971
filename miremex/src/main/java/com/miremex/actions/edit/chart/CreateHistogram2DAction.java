/*
 * Builds a Histogram2D chart in a given container from the Histogram2DData elements held in the
 * inherited action state, with one colored expression per data element. createChart calls
 * getExpression for each element in array order. getExpression advances the shared colorId, so
 * successive elements get successive predefined colors.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.Histogram2D;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMColoredExpression;
import com.miremex.objectmodel.elements.graphical.analysis.data.Histogram2DData;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

public class CreateHistogram2DAction extends AbstractCreateChartAction<Histogram2D, Histogram2DData, OMColoredExpression> {

    /**
     * Both constructors defer to the base action and set the same bar chart icon.
     */
    public CreateHistogram2DAction(FigureCanvasViewer viewer, Histogram2DData[] elements, String title) {
        super(viewer, elements, title);
        setImageDescriptor(imageManager.findImage("icons/etool16/BarChart_edit.gif"));
    }

    public CreateHistogram2DAction(FigureCanvasViewer viewer, Histogram2DData[] elements, String title, String toolTip) {
        super(viewer, elements, title, toolTip);
        setImageDescriptor(imageManager.findImage("icons/etool16/BarChart_edit.gif"));
    }

    @Override
    protected Histogram2D createChart(OMAbstractContainerElement placeTo) {
        Histogram2D histogram2D = ElementCreator.create(Histogram2D.class, placeTo);
        for (Histogram2DData element: elements) {
            OMColoredExpression expression = getExpression(element);
            if(expression != null) {
                histogram2D.addHistogramDataExpression(expression);
            }
            // The flag is set on every pass, so the chart keeps the last element's auto-update
            // setting.
            histogram2D.setAutoUpdate(element.isAutoUpdate());
        }
        return histogram2D;
    }

    @Override
    protected OMColoredExpression getExpression(Histogram2DData element) {
        // colorId passes through ColorTools.getPredefinedColor twice per call, once here and once
        // in the argument below; the second result becomes the expression's color, and the value
        // carries into the next element's call.
        colorId = ColorTools.getPredefinedColor(colorId);
        ColoredExpression expression = new ColoredExpression(element.getName(), element.getName(),
                colorId = ColorTools.getPredefinedColor(colorId));
        expression.setId(IdGenerator.getId());
        expression.setName(element.getName());
        // The expression given to the constructor is replaced by the element name inserted into
        // nameFormat.
        expression.setExpression(String.format(nameFormat, element.getName()));
        return expression;
    }

}
