package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.MultipleRunsExperimentModelTimeProperties;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The time properties of an optimization experiment: besides those of each run, the search stops
 * after a number of iterations or by itself when the solution no longer improves.
 */
public class OptimizationModelTimeProperties extends MultipleRunsExperimentModelTimeProperties implements OMOptimizationModelTimeProperties {

	private boolean automaticStop;

	private int iterationCount = 500;

	@Property("Optimization Experiment Stop After Iteration Count")
	private boolean stopAfterIterationCount = true;

	@Override
	public boolean isAutomaticStop() {
		return automaticStop;
	}

	@Override
	public void setAutomaticStop(boolean automaticStop) {
		this.automaticStop = automaticStop;
	}

	@Override
	public int getIterationCount() {
		return iterationCount;
	}

	@Override
	public void setIterationCount(int iterationCount) {
		this.iterationCount = iterationCount;
	}

	@Override
	public boolean isStopAfterIterationCount() {
		return stopAfterIterationCount;
	}

	@Override
	public void setStopAfterIterationCount(boolean stopAfterIterationCount) {
		this.stopAfterIterationCount = stopAfterIterationCount;
	}
}
