/*
 * Adds three stop settings to the model time properties inherited for multiple-run experiments.
 * They are plain fields whose setters store values as given and fire no change event. @TopAdjacent
 * links them from 'Stop Conditions', which is not declared in this class, through the stop-after
 * flag, then the count, then the automatic-stop flag; each field names the previous field's
 * @Property string.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.MultipleRunsExperimentModelTimeProperties;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The time properties of an optimization experiment: besides those of each run, the search stops
 * after a number of iterations or by itself when the solution no longer improves.
 */
public class OptimizationModelTimeProperties extends MultipleRunsExperimentModelTimeProperties implements OMOptimizationModelTimeProperties {

	/**
	 * False by default. This flag and stopAfterIterationCount are independent, so both may be on
	 * at once, and this class does not choose between them.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Optimization Experiment Iteration Count")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.AUTOMATIC_STOP)
	@Property("Optimization Experiment Automatic Stop")
	private boolean automaticStop;

	/**
	 * Default 500. It is kept as set even while stopAfterIterationCount is false, and it is not
	 * checked for zero or negative values.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Optimization Experiment Stop After Iteration Count")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.ITERATION_COUNT)
	@Property("Optimization Experiment Iteration Count")
	private int iterationCount = 500;

	/**
	 * True by default, so a new instance has the 500-iteration limit switched on.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Stop Conditions")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.STOP_AFTER_ITERATION_COUNT)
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
