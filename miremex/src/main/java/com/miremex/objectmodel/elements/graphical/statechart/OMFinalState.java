package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Represents a final state 
 */
public interface OMFinalState extends OMBaseState {

    /**
     * Returns the code of the action, as in OMBranch and OMHistoryState.
     */
    public String getAction();

    /**
     * @see #getAction()
     */
    public void setAction(String action);
}
