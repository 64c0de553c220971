package com.miremex.objectmodel.elements.experiment;

/**
 * Implemented by experiment-type elements that provide OMExperimentModelTimeProperties.
 */
public interface IModelTimePropertiesProvider {

    /**
     * Subinterfaces may narrow the return type, as OMMultipleRunsExperiment does.
     */
    public OMExperimentModelTimeProperties getModelTimeProperties();
}
