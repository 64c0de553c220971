package com.miremex.engine.internal;

import com.miremex.engine.ExperimentSimulation;

/**
 * Base of the helper that generated code gets from
 * {@link ExperimentSimulation#newInternalHelper_xjal()}; the helper class is loaded by a hidden
 * name, so no helper is made here.
 */
public abstract class InternalHelper {

	protected final ExperimentSimulation experiment;

	protected InternalHelper(ExperimentSimulation experiment) {
		this.experiment = experiment;
	}
}
