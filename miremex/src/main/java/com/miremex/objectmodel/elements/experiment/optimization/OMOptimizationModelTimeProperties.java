/*
 * Adds optimization stop options to the multiple-runs time settings and the stop-condition
 * container: an automatic-stop flag, and an iteration count paired with a flag for stopping after
 * that count.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.IStopConditionsContainer;
import com.miremex.objectmodel.elements.experiment.OMMultipleRunsExperimentModelTimeProperties;

public interface OMOptimizationModelTimeProperties extends IStopConditionsContainer, OMMultipleRunsExperimentModelTimeProperties {

	boolean isAutomaticStop();

	void setAutomaticStop(boolean automaticStop);

	int getIterationCount();

	void setIterationCount(int iterationCount);

	boolean isStopAfterIterationCount();
	void setStopAfterIterationCount(boolean stopAfterIterationCount);
}
