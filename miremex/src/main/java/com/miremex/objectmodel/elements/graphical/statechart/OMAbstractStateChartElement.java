package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * Base class for statechart elements
 */
public interface OMAbstractStateChartElement extends OMAbstractGraphicalElement {
    /**
     * Returns the state containing this element.
     */
    public OMState getParentState();

    /**
     * @see #getParentState()
     */
    public void setParentState(OMState parentState);


    /**
     * Returns parent state name.
     */
    @Deprecated
    public String getParentStateName();



    /**
     * Returns the statechart element belongs to.
     */
    public OMStatechart getStatechart();

    /**
     * @see #getStatechart()
     */
    public void setStatechart(OMStatechart value);
}
