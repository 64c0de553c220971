/*
 * Adds an ExecutionModeEnum mode and a double real-time scale to the presentation settings, each
 * with a getter and a setter.
 */
package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.experiment.OMExperimentPresentationProperties;

public interface OMSimulationExperimentPresentationProperties extends OMExperimentPresentationProperties {

	ExecutionModeEnum getExecutionMode();

	void setExecutionMode(ExecutionModeEnum executionMode);

	double getRealTimeScale();

	void setRealTimeScale(double realTimeScale);
}
