package com.miremex.objectmodel.elements.experiment.compareruns;

import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.ParameterizedExperiment;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;

/**
 * The experiment that runs the model with parameter values the user enters and shows the results
 * of the runs side by side.
 */
public class CompareRunsExperiment extends ParameterizedExperiment implements OMCompareRunsExperiment {

	@ComplexProperty
	private final ExperimentPresentationProperties presentationProperties = new ExperimentPresentationProperties();

	public CompareRunsExperiment() {
		super();
	}

	public CompareRunsExperiment(String name) {
		super(name);
	}

	@Override
	public ExperimentPresentationProperties getPresentationProperties() {
		return presentationProperties;
	}
}
