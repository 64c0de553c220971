/*
 * Base for chart-creating actions. run asks the subclass for a chart built in the viewer's current
 * container, places it, creates it through a CreateCommand run via executeInStack, and then
 * selects it. The chart is placed 50 units right of and 50 below an anchor. The anchor is the
 * point set by setCustomElementXY when there is one; otherwise it is the largest X and smallest Y
 * found among the source elements. colorId and nameFormat are shared state that subclasses read
 * and update while building data items.
 */
package com.miremex.actions.edit.chart;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Common superclass for the chart creation actions.
 *
 * @param <C> - type of OMAbstractChart
 * @param <E> - type of OMAbstractGraphicalElement
 * @param <D> - type of OMExpression
 */
public abstract class AbstractCreateChartAction<C extends OMAbstractChart, E extends OMAbstractGraphicalElement, D extends OMExpression> extends AbstractViewerAction {
    /**
     * The elements to base the chart creation on.
     */
    E[] elements;
    /**
     * Initial color identifier.
     */
    protected int colorId = -1;
    /**
     * Format for chart data item name.
     */
    String nameFormat;

    /**
     * Offsets added to the anchor to get the chart's position.
     */
    private static final int OFFSET_X = 50;
    private static final int OFFSET_Y = 50;

    /**
     * Uses "%s" as the name format; both constructors register the same action id.
     */
    public AbstractCreateChartAction(FigureCanvasViewer viewer, E[] elements, String name) {
        super(viewer);
        this.elements = elements;
        nameFormat = "%s";
        setId("com.miremex.actions.edit.createcontrol");
        setText(name);
    }

    public AbstractCreateChartAction(FigureCanvasViewer viewer, E[] elements, String name, String nameFormat) {
        super(viewer);
        this.elements = elements;
        this.nameFormat = nameFormat;
        setId("com.miremex.actions.edit.createcontrol");
        setText(name);
    }

    /**
     * Builds the chart, including its data items, inside the given container; run then sets its
     * position and executes creation.
     */
    protected abstract C createChart(OMAbstractContainerElement container);

    protected abstract D getExpression(E element);

    /**
     * Null until setCustomElementXY is called. After that it stays set, so later runs of this
     * action keep using that point.
     */
    private PrecisionPoint customPoint = null;

    @Override
    public void run() {
        OMAbstractContainerElement activeContainerElement = getViewer().getContainerElement();
        C chart = createChart(activeContainerElement);

        double ch_x = 0, ch_y = 0;
        if (customPoint == null) {
            // Needs at least one element; an empty array throws ArrayIndexOutOfBoundsException
            // here.
            ch_x = elements[0].getX();
            ch_y = elements[0].getY();

            // X and Y are tracked independently, so the anchor need not be any element's own
            // position. Example: elements at (10, 40) and (30, 20) give the anchor (30, 20), and
            // the chart goes to (80, 70).
            for (OMAbstractGraphicalElement element : elements) {
                if (ch_x < element.getX()) {
                    ch_x = element.getX();
                }

                if (ch_y > element.getY()) {
                    ch_y = element.getY();
                }
            }
        } else {
            ch_x = customPoint.preciseX();
            ch_y = customPoint.preciseY();
        }

        chart.setX(ch_x + OFFSET_X);
        chart.setY(ch_y + OFFSET_Y);

        // The chart is added to the container through a command rather than directly, and only
        // after its position is set.
        CreateCommand createChartCommand = new CreateCommand(activeContainerElement, chart, null);
        createChartCommand.executeInStack();
        getViewer().setSelectionToElement(chart, true);
    }

    /**
     * Set custom chart XY coordinates
     */
    public void setCustomElementXY(double x, double y) {
        customPoint = new PrecisionPoint(x, y);
    }

    /**
     * A shadow is replaced by its parent, cast to OMVariable; other variables are returned
     * unchanged.
     */
    protected OMVariable getRealVariable(OMVariable variable) {
        OMVariable result = variable;
        if (variable instanceof OMShadow) {
            result = (OMVariable)((OMShadow) variable).getParent();
        }
        return result;
    }
}
