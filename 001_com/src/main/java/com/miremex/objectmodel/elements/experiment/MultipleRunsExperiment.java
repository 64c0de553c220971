package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * The base of the experiments that run the model many times: the code run after each iteration
 * and after the whole experiment, parallel evaluation and the replications of each iteration.
 */
public abstract class MultipleRunsExperiment extends Experiment implements OMMultipleRunsExperiment {

	@Property("After Experiment Code")
	private String afterExperimentCode = "";

	@Property("After Iteration Code")
	private String afterIterationCode = "";

	private boolean allowParallelEvaluations = true;

	public MultipleRunsExperiment() {
		super();
	}

	public MultipleRunsExperiment(String name) {
		super(name);
	}

	@Override
	public abstract MultipleRunsExperimentModelTimeProperties getModelTimeProperties();

	@Override
	public abstract ReplicationProperties getReplicationProperties();

	@Override
	public String getAfterExperimentCode() {
		return afterExperimentCode;
	}

	@Override
	public void setAfterExperimentCode(final String afterExperimentCode) {
		String old = this.afterExperimentCode;
		this.afterExperimentCode = afterExperimentCode;
		firePropertyChange("After Experiment Code", old, afterExperimentCode);
	}

	@Override
	public String getAfterIterationCode() {
		return afterIterationCode;
	}

	@Override
	public void setAfterIterationCode(final String afterIterationCode) {
		String old = this.afterIterationCode;
		this.afterIterationCode = afterIterationCode;
		firePropertyChange("After Iteration Code", old, afterIterationCode);
	}

	@Override
	public boolean isAllowParallelEvaluations() {
		return allowParallelEvaluations;
	}

	@Override
	public void setAllowParallelEvaluations(final boolean allowParallelEvaluations) {
		boolean old = this.allowParallelEvaluations;
		this.allowParallelEvaluations = allowParallelEvaluations;
		firePropertyChange("Allow Parallel Evaluations", old, allowParallelEvaluations);
	}
}
