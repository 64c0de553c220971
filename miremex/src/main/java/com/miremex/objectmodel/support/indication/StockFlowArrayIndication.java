/*
 * Keeps error indicators on stock variables in step with the flows connected to them. One
 * indicator flags a flow and a stock that disagree on being an array; another flags two arrays
 * whose dimensions differ. propertyChanged reacts to flow reconnection, array or dimension edits
 * and equation-style switches, and checkAllElements re-runs the checks for every flow of an agent.
 * Each check first removes an indicator built the same way, then adds it again only while the
 * mismatch holds under the classic equation style. Shadows are resolved to their parent stock
 * before any check.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.bd;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class StockFlowArrayIndication {

    public static void propertyChanged(PropertyChangeEvent e) {
        String type = e.getPropertyName();
        Object newValue = e.getNewValue();
        Object oldValue = e.getOldValue();
        OMAbstractModelElement source = (OMAbstractModelElement) e.getSource();

        // A flow was reconnected: indicators tied to the stock it left are removed, and the stock
        // it now reaches is checked. toStock casts each endpoint, so endpoints are expected to be
        // stocks or shadows of stocks.
        if (source instanceof OMFlow && ("Connection Source".equals(type) || "Connection Target".equals(type))) {
            OMFlow omFlow = (OMFlow) source;
            if (oldValue != null) {
                // The indicators to remove are rebuilt from the old stock and this flow, the same
                // inputs used when they were added.
                OMStockVariable connectableOld = toStock((IConnectable) oldValue);
                // remove old flow-stock array mark
                ModelUtilities.removeIndicator(connectableOld, arrayIndicator(connectableOld, omFlow));
                // remove old flow-stock dimensions mark
                ModelUtilities.removeIndicator(connectableOld, dimensionsIndicator(connectableOld, omFlow));
            }
            if (newValue != null)  {
                IConnectable connectable = (IConnectable) newValue;
                checkArrayMismatch(connectable, omFlow);
            }
        }

        // An array or dimension edit re-checks every flow on an edited stock, or both ends of an
        // edited flow. The return keeps the equation-style branch from running for these
        // properties.
        if (("Array".equals(type) || "Dimension References".equals(type) || "Dimension reference".equals(type))) {
            if (source instanceof OMStockVariable) {
                OMStockVariable omStockVariable = (OMStockVariable) source;
                refreshStock(omStockVariable);
            } else if (source instanceof OMFlow) {
                OMFlow omFlow = (OMFlow) source;
                refreshFlow(omFlow);
            }
            return;
        } else if ("Equation Style".equals(type) && source instanceof OMStockVariable) {
            OMStockVariable omStockVariable = (OMStockVariable) source;
            // Set up indicators only for the Classic style
            if (EquationStyleEnum.custom.equals(newValue)) {
                IndicatorsUtils.removeIndicators(omStockVariable, IndicatorReasonEnum.ARRAY_SCALAR_NOT_AGREED);
            } else {
                refreshStock(omStockVariable);
            }
        }

    }

    private static void refreshStock(OMStockVariable stock) {
        // Incoming and outgoing connections are walked together. Only flows are checked, so other
        // connection kinds leave the stock's marks alone.
        JointCollection connectionCollection = new JointCollection(stock.getIncomingConnections(),
                stock.getOutgoingConnections());

        for (Object connectionObj : connectionCollection) {
            IConnection connection = (IConnection) connectionObj;
            if (connection instanceof OMFlow) {
                // refresh stock and connectables to synchronise mark
                OMFlow connectedFlow = (OMFlow) connection;
                checkArrayMismatch((IConnectable) stock, connectedFlow);
            }
        }
    }

    /**
     * Each connected end of the flow is checked; a null end means that side is unconnected.
     */
    private static void refreshFlow(OMFlow flow) {
        IConnectable connectableFirst = flow.getSource();
        IConnectable connectableSecond = flow.getTarget();

        if (connectableFirst != null) {
            checkArrayMismatch(connectableFirst, flow);
        }
        if (connectableSecond != null) {
            checkArrayMismatch(connectableSecond, flow);
        }
    }

    /**
     * The dimensions mark is removed first whatever the state, so it also disappears when the
     * style leaves classic or either side stops being an array. It is added again only when a
     * classic stock and the flow are both arrays and their dimensions differ by equals.
     */
    private static void checkDimensions(IConnectable connectable, OMFlow flow) {
        OMStockVariable stock = toStock(connectable);
        // check dimensions mismatch
        Indicator dimensionIndicator = dimensionsIndicator(stock, flow);
        // remove old mark
        ModelUtilities.removeIndicator(stock, dimensionIndicator);
        if (EquationStyleEnum.classic.equals(stock.getEquationStyle()) && stock.isArray() && flow.isArray()) {
            if (!stock.getDimensions().equals(flow.getDimensions())) {
                // add new mark if needed
                ModelUtilities.addIndicator(stock, dimensionIndicator);
            }
        }
    }

    /**
     * Example: an array flow into a scalar classic stock compares true with false, so the array
     * mark is added. Two arrays pass here and are left to the dimensions check that runs at the
     * end.
     */
    private static void checkArrayMismatch(IConnectable connectable, OMFlow flow) {
        OMStockVariable stock = toStock(connectable);

        // check array-scalar mismatch
        Indicator indicator = arrayIndicator(stock, flow);
        // remove old
        ModelUtilities.removeIndicator(stock, indicator);
        // Check isArray mismatch only for the Classic style
        if (EquationStyleEnum.classic.equals(stock.getEquationStyle())) {
            if (flow.isArray() != stock.isArray()) {
                // add new
                ModelUtilities.addIndicator(stock, indicator);
            }
        }

        checkDimensions((IConnectable) stock, flow);
    }

    /**
     * A shadow stands for a stock shown elsewhere, so marks go on its parent; any other
     * connectable is cast directly to a stock.
     */
    private static OMStockVariable toStock(IConnectable connectable) {
        if (connectable instanceof OMShadow) {
            OMShadow omShadow = (OMShadow) connectable;
            return (OMStockVariable) omShadow.getParent();
        }
        return (OMStockVariable) connectable;
    }

    /**
     * Both indicator builders use a fixed property name, ERROR type and the shared reason, with a
     * message formatted from the stock and flow names. The removal calls depend on rebuilding them
     * from the same stock and flow pair.
     */
    private static Indicator arrayIndicator(OMStockVariable stock, OMFlow flow) {
        return new Indicator(stock, "Array", IndicatorTypeEnum.ERROR, IndicatorReasonEnum.ARRAY_SCALAR_NOT_AGREED,
                String.format(bd.gl, stock.getName(), flow.getName()));
    }

    private static Indicator dimensionsIndicator(OMStockVariable stock, OMFlow flow) {
        return new Indicator(stock, "Dimensions", IndicatorTypeEnum.ERROR, IndicatorReasonEnum.ARRAY_SCALAR_NOT_AGREED,
                String.format(bd.ba, stock.getName(), flow.getName()));
    }

    /**
     * Re-checks every flow of the agent at both ends, skipping ends that are unconnected.
     */
    public static void checkAllElements(OMActiveObjectClass omAgent) {
        List<OMFlow> omFlows = omAgent.getFlows();

        for (OMFlow omFlow : omFlows) {
            IConnectable connectableFirst = omFlow.getSource();
            IConnectable connectableSecond = omFlow.getTarget();

            if (connectableFirst != null) {
                checkArrayMismatch(connectableFirst, omFlow);
                checkDimensions(connectableFirst, omFlow);
            }
            if (connectableSecond != null) {
                checkArrayMismatch(connectableSecond, omFlow);
                checkDimensions(connectableSecond, omFlow);
            }
        }
    }


}
