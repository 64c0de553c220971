package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Values of Transition trigger.
 */
public enum TriggerEnum {
    /**
     * Returned by OMTransition.getTrigger(). Reordering these constants changes their ordinal
     * values.
     */
    timeout,
    rate,
    condition,
    message,
    arrival
}
