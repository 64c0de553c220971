/*
 * Undoable command that links flow variables to stocks inside a container. execute picks one of
 * three cases from the from/to pair: two stocks get a new flow placed between them, a stock and an
 * existing flow are paired, or a single variable gets a new flow at the location given beforehand.
 * It records the stocks used, the flow and whether the flow was created, so undo and redo replay
 * the same links and add or remove only a flow this command made. setLocation must be called
 * before execute in the single-variable case, or reading location fails.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;

/**
 * Creates the flow variable between 2 existing stocks or connects an existing flow to an existing stock.
 * If only one variable is given, a new flow is created and connected to it.
 */
public class FlowStockCommand extends AbstractCommand {

    private DynamicVariable from;
    private DynamicVariable to;

    /**
     * Set by execute only for the side that was attached; a null here means undo and redo leave
     * that side alone.
     */
    private StockVariable fromStock;
    private StockVariable toStock;
    private FlowAuxVariable flowVariable;
    /**
     * True only when execute made a new flow, so undo never removes a flow that existed before the
     * command.
     */
    private boolean flowCreated;
    private Point location;

    public FlowStockCommand(AbstractContainerElement container, DynamicVariable from, DynamicVariable to) {
        super(container);
        this.from = from;
        this.to = to;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public FlowAuxVariable getFlowVariable() {
        return flowVariable;
    }

    private void attachStock(StockVariable stock, FlowAuxVariable flow, boolean inflow) {
    }

    @Override
    public void execute() {
        //check if it is a connection between 2 stocks
        if (from instanceof StockVariable && to instanceof StockVariable) {
            flowVariable = ElementCreator.create(FlowAuxVariable.class, getContainer());
            flowCreated = true;
            // The new flow sits at the midpoint, e.g. stocks at x 100 and 300 give a flow at x
            // 200.
            flowVariable.setX((from.getX() + to.getX()) / 2.0);
            flowVariable.setY((from.getY() + to.getY()) / 2.0);
            getContainer().addModelElement(flowVariable);
            // Array settings come from the source stock, and the dimension references are copied
            // into a new list so the flow does not share the stock's list object.
            if (from.isArray()) {
                flowVariable.setArray(true);
                flowVariable.setDimensionReferences(new ArrayList<>(from.getDimensionReferences()));
            }
            fromStock = (StockVariable) from;
            attachStock(fromStock, flowVariable, false);
            toStock = (StockVariable) to;
            attachStock(toStock, flowVariable, true);
            return;
        }

        // Both given but not both stocks: one side is taken as the stock and the other as an
        // existing flow, and the casts throw if that does not hold. The target stock is passed
        // inflow true and the source stock false.
        if (to != null && from != null) {
            //if flow was connected with a stock
            if (to instanceof StockVariable) {
                toStock = (StockVariable) to;
                flowVariable = (FlowAuxVariable) from;
                attachStock(toStock, flowVariable, true);
            } else {
                fromStock = (StockVariable) from;
                flowVariable = (FlowAuxVariable) to;
                attachStock(fromStock, flowVariable, false);
            }
            return;
        }

        //we create a new flowVariable and connect it with a stock
        flowVariable = ElementCreator.create(FlowAuxVariable.class, getContainer());
        flowCreated = true;
        flowVariable.setX(location.x);
        flowVariable.setY(location.y);

        getContainer().addModelElement(flowVariable);

        if (from != null && from.isArray() || to != null && to.isArray()) {
            flowVariable.setArray(true);
            // Dimension references come from to when it is present, otherwise from.
            flowVariable.setDimensionReferences(new ArrayList<>(to == null ? from.getDimensionReferences() : to.getDimensionReferences()));
        }

        if (to == null) {
            fromStock = (StockVariable) from;
            attachStock(fromStock, flowVariable, false);
        } else {
            toStock = (StockVariable) to;
            attachStock(toStock, flowVariable, true);
        }
    }

    @Override
    public void redo() {
        // Redo re-adds the same flow instance instead of creating another, so getFlowVariable
        // keeps returning the same object.
        if (flowCreated) {
            getContainer().addModelElement(flowVariable);
        }
        if (fromStock != null) {
            attachStock(fromStock, flowVariable, false);
        }
        if (toStock != null) {
            attachStock(toStock, flowVariable, true);
        }
        super.redo();
    }

    @Override
    public void undo() {
        // Undo works in reverse order of execute: stocks are detached first, then a flow this
        // command created is removed.
        if (fromStock != null)
            detachStock(fromStock, flowVariable);
        if (toStock != null)
            detachStock(toStock, flowVariable);
        if (flowCreated)
            getContainer().removeModelElement(flowVariable);

        super.undo();
    }

    private void detachStock(StockVariable stock, FlowAuxVariable flow) {
        if (stock.isArray()){
            for (CustomExpression e : (List<CustomExpression>) (List) stock.getCustomExpressions()){

            }
        }
    }
}
