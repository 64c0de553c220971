package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.experiment.OMParameterizedExperiment;

/**
 * Represents a modifiable simulation mode experiment in GUI during modifications. It is available on the Presentation page.
 */
public interface OMSimulationExperiment extends OMParameterizedExperiment {

	boolean isBypassInitialScreen();

	void setBypassInitialScreen(boolean bypassInitialScreen);

	@Override
	OMSimulationExperimentPresentationProperties getPresentationProperties();

	/**
	 * No setter here; the presentation properties hold the execution mode and the real-time scale.
	 */
	boolean isRealTimeMode();
}
