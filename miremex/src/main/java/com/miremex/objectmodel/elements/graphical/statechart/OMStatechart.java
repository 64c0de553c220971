/*
 * Declares a statechart as a data object that holds a collection of elements and exposes typed
 * views of them: states, transitions, branches, final and history states, initial state pointers
 * and one entry point.
 */
package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMDataObject;

import java.util.Collection;

public interface OMStatechart extends OMDataObject {
    public Collection<OMAbstractStateChartElement> getElements();

    /**
     * @see #getElements()
     */
    public void setElements(Collection<OMAbstractStateChartElement> elements);

    public OMEntryPoint getEntryPoint();

    public Collection<OMFinalState> getFinalStates();

    public long getGroupTypeId();

    public Collection<OMHistoryState> getHistoryStates();

    public Collection<OMInitialStatePointer> getInitialStatePointers();

    public String getName();

    public void setParent(OMActiveObjectClass parent);

    public Collection<OMAbstractStateChartElement> getSortedElements();

    public Collection<OMState> getStates();

    public Collection<OMTransition> getTransitions();

    public Collection<OMBranch> getBranches();

    /**
     * Typed as OMBaseState, the common parent of OMState, OMBranch, OMFinalState and
     * OMHistoryState, so every state kind fits in one collection.
     */
    public Collection<OMBaseState> getAllTypeStates();
}
