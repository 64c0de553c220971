package com.miremex.objectmodel.elements.experiment.compareruns;

import com.miremex.objectmodel.elements.experiment.OMExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.OMParameterizedExperiment;

/**
 * Represents a modifiable comparison runs experiment in GUI during modifications. It is available on the Presentation page.
 */
public interface OMCompareRunsExperiment extends OMParameterizedExperiment {

	/**
	 * Presentation properties
	 */
	@Override
	OMExperimentPresentationProperties getPresentationProperties();
}
