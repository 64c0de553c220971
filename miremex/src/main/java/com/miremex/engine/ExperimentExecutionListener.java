package com.miremex.engine;

import java.io.Serializable;

/**
 * {@code ExperimentExecutionListener} allows to intercept execution of an Experiment.
 */
@MireMexInternalAPI
public interface ExperimentExecutionListener extends Serializable {

    /**
     * This method is called before model execution begins.
     *
     * @param root_ Root agent.
     */
    @MireMexInternalAPI
    @MireMexInternalCodegenAPI
    default void onBeforeSimulationRun(Agent root_) {
    }

    /**
     * This method is called after model execution is finished.
     *
     * @param root_ Root agent.
     */
    @MireMexInternalAPI
    @MireMexInternalCodegenAPI
    default void onAfterSimulationRun(Agent root_) {
    }
}
