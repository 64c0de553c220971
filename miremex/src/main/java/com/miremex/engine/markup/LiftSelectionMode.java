package com.miremex.engine.markup;

/**
 * Set and read through the main landing, so all landings of one lift share a single mode.
 */
public enum LiftSelectionMode {
    /**
     * Selects for loading the first agent in the queue and uses the discipline of first arrived, first served.
     */
    LIFT_SELECTION_MODE_FIFO,

    /**
     * Selects for loading the agent with the highest priority as evaluated by
     * {@link Lift#priority(com.miremex.engine.Agent)}.
     */
    LIFT_SELECTION_MODE_PRIORITY,

    /**
     * Selects for loading the agent according to
     * {@link Lift#comparison(com.miremex.engine.Agent, com.miremex.engine.Agent)}.
     */
    LIFT_SELECTION_MODE_COMPARISON,
}
