package com.miremex.actions.model;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.List;

/**
 * Used for implementing custom breakpoint processing for model elements.
 */
public interface ICustomBreakPointManager {
    
    /**
     * Toggles (adds or removes) the breakpoint.
     */
    public void toggleBreakpoint(OMAbstractModelElement omModelElement, String activityId, int lineNumber);
    
    /**
     * Initializes the breakpoint manager.
     */
    public void init();
    
    /**
     * Returns the breakpoints line numbers for the activity.
     */
    public List<Integer> getBreakpointsLine(OMAbstractModelElement omModelElement, String activityId);
}
