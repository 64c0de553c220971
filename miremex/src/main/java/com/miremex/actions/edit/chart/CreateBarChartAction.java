/*
 * Bar chart creation action: each selected variable becomes data items on a new BarChart. Plain
 * variables and non-array dynamic variables give one item named after the variable. Everything
 * else is resolved to its real variable and expanded through the array machinery into up to ten
 * indexed items. makeExpression builds every item, giving it a title, an expression, a color
 * derived from the shared colorId, and a generated id.
 */
package com.miremex.actions.edit.chart;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.BarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMDataItem;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a bar chart with data items for the given variables.
 */
public class CreateBarChartAction extends AbstractArrayCreateChartAction<BarChart, OMVariable, OMDataItem> {

    /**
     * The bar chart icon comes from the inherited imageManager.
     */
    public CreateBarChartAction(FigureCanvasViewer viewer, OMVariable[] variables, String name) {
        super(viewer, variables, name);
        setImageDescriptor(imageManager.findImage("icons/etool16/BarChart_edit.gif"));
    }

    /**
     * Creates the BarChart object.
     *
     * @param container - container element where the new element is added to.
     * @return BarChart - new BarChart object.
     */
    @Override
    protected BarChart createChart(OMAbstractContainerElement container) {
        BarChart chart = ElementCreator.create(BarChart.class, container);

        // The cap of ten applies per array variable, because each expansion uses a fresh list, so
        // two arrays can contribute up to twenty items.
        for (OMVariable v : elements) {
            if (v instanceof OMPlainVariable || (v instanceof OMDynamicVariable && !((OMDynamicVariable) v).isArray())) {
                chart.addDataItem(getExpression(v));
            } else {
                // The else branch also takes shadows, which are resolved to their parent first;
                // the cast requires the resolved variable to be an OMDynamicVariable.
                OMDynamicVariable dynam = (OMDynamicVariable) getRealVariable(v);
                for (OMDataItem dataItem : getFirstArrayExpressions(dynam)) {
                    chart.addDataItem(dataItem);
                }
            }
        }

        return chart;
    }

    /**
     * Creates a data item to attach to a chart.
     *
     * @param var - variable constituting the data item.
     * @return OMDataItem - new data item.
     */
    @Override
    protected OMDataItem getExpression(OMVariable var) {
        // A shadow is named after its parent, so the item's title and expression use the parent's
        // name.
        var = getRealVariable(var);
        return makeExpression(var.getName(), var.getName());
    }

    @Override
    protected List<OMDataItem> getFirstArrayExpressions(OMDynamicVariable dynamVariable) {
        // A fresh list per variable, so items of other variables do not count toward the cap.
        List<OMDataItem> dataItems = new ArrayList<>();
        generate(dynamVariable, dataItems);
        return dataItems;
    }

    @Override
    protected OMDataItem makeExpression(String name, String expression) {
        // The result is stored back in colorId, so each item's color is derived from the previous
        // item's, starting from the initial -1.
        colorId = ColorTools.getPredefinedColor(colorId);
        OMDataItem dataItem = OM8.newAME(OMDataItem.class);
        dataItem.setTitle(name);
        dataItem.setExpression(expression);
        dataItem.setColor(colorId);
        dataItem.setId(IdGenerator.getId());
        return dataItem;
    }
}
