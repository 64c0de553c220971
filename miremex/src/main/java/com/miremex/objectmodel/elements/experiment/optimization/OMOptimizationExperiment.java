/*
 * Describes an editable optimization experiment as a set of settings, each with its own getter and
 * setter: the objective direction and its function code, lists of constraints and requirements,
 * per-parameter value settings kept in a store, model time settings, and the engine to run with.
 */
package com.miremex.objectmodel.elements.experiment.optimization;

import com.miremex.objectmodel.elements.experiment.OMExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.OMMultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.OMParamValueStore;

import java.util.List;

/**
 * Represents a modifiable optimization experiment in GUI during modifications. It is available on the Presentation page.
 */
public interface OMOptimizationExperiment extends OMMultipleRunsExperiment {

	List<OMConstraint> getConstraints();

	void setConstraints(List<OMConstraint> constraints);

	/**
	 * Narrows the inherited return type, so callers get the automatic-stop and iteration-count
	 * options without a cast.
	 */
	@Override
	OMOptimizationModelTimeProperties getModelTimeProperties();

	ObjectiveEnum getObjective();

	void setObjective(ObjectiveEnum objective);

	String getObjectiveFunctionCode();

	void setObjectiveFunctionCode(String objectiveFunctionCode);

	/**
	 * Parameters values.
	 */
	OMParamValueStore<OMOptimizationExperimentParamValue> getParameterValuesStore();

	/**
	 * Presentation Properties
	 */
	@Override
	OMExperimentPresentationProperties getPresentationProperties();

	List<OMRequirement> getRequirements();

	void setRequirements(List<OMRequirement> requirements);

	void setOptimizationEngine(OptimizationEngineEnum engine);

	OptimizationEngineEnum getOptimizationEngine();
}
