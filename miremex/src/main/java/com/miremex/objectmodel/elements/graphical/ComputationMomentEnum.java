/*
 * Lists when a computation runs: at simulation end, at a model time, at a calendar date, or
 * manually.
 */
package com.miremex.objectmodel.elements.graphical;

public enum ComputationMomentEnum {
    ON_SIMULATION_END,
    AT_MODEL_TIME,          
    AT_CALENDAR_DATE, 
    MANUALLY
}
