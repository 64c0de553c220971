/*
 * Adds an editable, position-indexed list of stop conditions to the model time properties.
 */
package com.miremex.objectmodel.elements.experiment;

import java.util.List;

public interface OMMultipleRunsExperimentModelTimeProperties extends IStopConditionsContainer, OMExperimentModelTimeProperties {

    @Override
    public List<OMConditionBase> getAdditionalStopConditions();
}
