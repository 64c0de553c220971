/*
 * Expands an array-valued dynamic variable into chart data items, one per combination of its
 * dimension values, capped at ten. generate starts the recursion at dimension 0 with an empty
 * index string, and generateCombinations descends one dimension per level, appending each value.
 * At the leaf, makeArrayExpression turns the index string into a title like "v[A, 1]" and an
 * expression like "v.get(A, 1)", which the subclass's makeExpression wraps as a data item.
 * generateAllValues supplies up to ten values per dimension, taken from enumeration item names or
 * parsed range indexes.
 */
package com.miremex.actions.edit.chart;

import com.miremex.engine.Dimension;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Makes for a given arrays list first element as for single data item.
 *
 * @param <C> - type of OMAbstractChart
 * @param <E> - type of OMAbstractGraphicalElement
 * @param <D> - type of OMExpression
 */
public abstract class AbstractArrayCreateChartAction<C extends OMAbstractChart, E extends OMAbstractGraphicalElement, D extends OMExpression> extends AbstractCreateChartAction<C, E, D> {
    /**
     * One cap used twice: on the total number of items collected into a list, and on the number of
     * values taken from any single dimension.
     */
    protected final int MAX_EXPRESSIONS_NUMBER = 10;

    public AbstractArrayCreateChartAction(FigureCanvasViewer viewer, E[] elements, String name) {
        super(viewer, elements, name);
    }

    /**
     * The list is filled in place, and items already in it count toward the cap of ten.
     */
    protected void generate(OMDynamicVariable dynamVariable, List<D> dataItems) {
        generateCombinations(dynamVariable, dataItems, 0, "");
    }

    /**
     * Depth-first over dimensions, so combinations come out in order with the last dimension
     * varying fastest. Example: an enumeration {A, B} followed by a range giving 1, 2, 3 yields
     * x[A, 1], x[A, 2], x[A, 3], x[B, 1], x[B, 2], x[B, 3]. With 4 by 4 values, only the first ten
     * of the sixteen combinations are kept.
     */
    private void generateCombinations(OMDynamicVariable dynamVariable, List<D> dataItems, int dimensionIdx, String prefix) {
        //Collect firsts elements not more than 10
        if (dataItems.size() >= MAX_EXPRESSIONS_NUMBER) {
            return;
        }

        List<OMDimension> dimensions = dynamVariable.getDimensions();

        //end of recursion
        if (dimensionIdx == dimensions.size()) {
            D dataItem = makeArrayExpression(dynamVariable.getName(), prefix);
            dataItems.add(dataItem);
            return;
        }

        // iterate over each element in the current dimension
        List<String> dimValues = generateAllValues(dimensions.get(dimensionIdx));

        for (String value : dimValues) {
            // The first value starts the prefix; later values are joined with ", ", so the prefix
            // ends up as a comma-separated index list.
            String nextPrefix = (dimensionIdx == 0) ? value : prefix + ", " + value;
            generateCombinations(dynamVariable, dataItems, dimensionIdx + 1, nextPrefix);
        }
    }

    /**
     * layer is the comma-separated index list; the same indexes go into both the bracketed title
     * and the get(...) call.
     */
    protected D makeArrayExpression(String varName, String layer) {
        return makeExpression(String.format("%s[%s]", varName, layer), String.format("%s.get(%s)", varName, layer));
    }

    protected abstract List<D> getFirstArrayExpressions(OMDynamicVariable dynamVariable);

    protected abstract D makeExpression(String name, String expression);

    /**
     * Only enumeration and range dimensions are handled; any other type throws
     * UnsupportedOperationException.
     */
    protected List<String> generateAllValues(OMDimension dim) {
        List<String> values = new ArrayList<>();
        switch (dim.getType()) {
        case enumeration:
            for (OMDimensionItem item : dim.getItems()) {
                values.add(item.getName());
                if (values.size() >= MAX_EXPRESSIONS_NUMBER) {
                    break;
                }
            }
            break;
        case range:
            // Range values are rendered as decimal strings in the order parseRangeIndexes returns
            // them, stopping after ten.
            int[] rangeValues = Dimension.parseRangeIndexes(dim.getRange());
            for (int value : rangeValues) {
                values.add(Integer.toString(value));
                if (values.size() >= MAX_EXPRESSIONS_NUMBER) {
                    break;
                }
            }
            break;
        default:
            throw new UnsupportedOperationException("Not supported dimension type: " + dim.getType());
        }
        return values;
    }
}
