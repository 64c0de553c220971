/*
 * Extends OMExperiment with code run after each iteration and after the experiment, a flag for
 * parallel evaluations and replication properties. It narrows the model time properties to the
 * multiple-runs type, which also holds stop conditions.
 */
package com.miremex.objectmodel.elements.experiment;

/**
 * Base interface for predefined multiple run simulation experiments.
 */
public interface OMMultipleRunsExperiment extends OMExperiment {

    @Override
    public OMMultipleRunsExperimentModelTimeProperties getModelTimeProperties();

    public String getAfterExperimentCode();

    public void setAfterExperimentCode(final String afterExperimentCode);

    public String getAfterIterationCode();

    public void setAfterIterationCode(final String afterIterationCode);

    public boolean isAllowParallelEvaluations();

    public void setAllowParallelEvaluations(final boolean allowParallelEvaluations);

    /**
     * Only a getter is declared; the replication settings are edited through the returned
     * OMReplicationProperties.
     */
    public OMReplicationProperties getReplicationProperties();
}
