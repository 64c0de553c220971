package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.OMExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.OMMultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.OMParamValueStore;

/**
 * Represents a modifiable parameter variation experiment in GUI during modifications. It is available on the Presentation page.
 */
public interface OMParamVariationExperiment extends OMMultipleRunsExperiment {

	OMParamValueStore<OMFreeformParamValue> getFreeformParamValues();

	int getNumberOfRuns();

	void setNumberOfRuns(int numberOfRuns);

	/**
	 * Presentation properties
	 */
	@Override
	OMExperimentPresentationProperties getPresentationProperties();

    OMParamValueStore<OMRangeVariationParamValue> getRangeVariationParamValues();

	/**
	 * Narrowed return type exposes the expression used for confidence computation.
	 */
	@Override
	OMParamVariationReplicationProperties getReplicationProperties();

	/**
	 * Chooses between the freeform and range variation stores; both getters stay available
	 * whatever this flag holds.
	 */
	boolean isUseFreeformParameters();

	void setUseFreeformParameters(boolean useFreeformParameters);

}
