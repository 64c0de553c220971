package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Conditional branch state for statecharts
 */
public interface OMBranch extends OMBaseState {


    /**
     * Returns the code of the action.
     */
    public String getAction();

    /**
     * @see #getAction()
     */
    public void setAction(String action);
}
