package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.IExperiment;

/**
 * Told by the model executor when a run of an experiment starts and when it stops.
 */
public interface ExperimentListener {

	default void start(IExperiment experiment) {
	}

	default void stop(IExperiment experiment) {
	}
}
