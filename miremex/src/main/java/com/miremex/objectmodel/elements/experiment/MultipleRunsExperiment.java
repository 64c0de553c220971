/*
 * Adds to the base experiment the code run after each iteration and after the whole experiment,
 * plus a switch for parallel evaluations. Time properties and replication settings are left to
 * concrete subclasses. The setters follow the base pattern: capture the old value, assign, then
 * fire a change under the @Property string.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The base of the experiments that run the model many times: the code run after each iteration
 * and after the whole experiment, parallel evaluation and the replications of each iteration.
 */
public abstract class MultipleRunsExperiment extends Experiment implements OMMultipleRunsExperiment {

	/**
	 * Anchored to After Iteration Code, which in turn is anchored to the base After Simulation Run
	 * Code. After the base hooks, the order is therefore After Iteration Code, then After
	 * Experiment Code.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("After Iteration Code")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.AFTER_EXPERIMENT_CODE)
	@Property("After Experiment Code")
	private String afterExperimentCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("After Simulation Run Code")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.AFTER_ITERATION_CODE)
	@Property("After Iteration Code")
	private String afterIterationCode = "";

	/**
	 * True by default. It is anchored to Seed Value, the same anchor the base class gives Custom
	 * Generator Code.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Seed Value")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ALLOW_PARALLEL_EVALUATIONS)
	@Property("Allow Parallel Evaluations")
	private boolean allowParallelEvaluations = true;

	public MultipleRunsExperiment() {
		super();
	}

	public MultipleRunsExperiment(String name) {
		super(name);
	}

	/**
	 * Narrows the base return type, so each concrete subclass must supply a
	 * MultipleRunsExperimentModelTimeProperties instance. Callers then see that object rather than
	 * the base class field.
	 */
	@Override
	public abstract MultipleRunsExperimentModelTimeProperties getModelTimeProperties();

	/**
	 * Abstract, with no backing field here, so each concrete subclass owns its replication
	 * settings.
	 */
	@Override
	public abstract ReplicationProperties getReplicationProperties();

	@Override
	public String getAfterExperimentCode() {
		return afterExperimentCode;
	}

	/**
	 * Unlike the base hook code, this text is stored and returned as given, without
	 * formatInputCode or formatOutputCode. afterIterationCode is handled the same way.
	 */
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
