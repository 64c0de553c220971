package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.ParamValueStore;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;

/**
 * The experiment that runs the model with each of a set of parameter values: given freely, run by
 * run, or varied over ranges.
 */
public class ParamVariationExperiment extends MultipleRunsExperiment implements OMParamVariationExperiment {

	@ComplexProperty
	private final ExperimentPresentationProperties presentationProperties = new ExperimentPresentationProperties();

	private final MultipleRunsExperimentModelTimeProperties modelTimeProperties = new MultipleRunsExperimentModelTimeProperties();

	private final ParamVariationReplicationProperties replicationProperties = new ParamVariationReplicationProperties();

	private final ParamValueStore<OMFreeformParamValue> freeformParamValues = new ParamValueStore<>();

	private final ParamValueStore<OMRangeVariationParamValue> rangeVariationParamValues = new ParamValueStore<>();

	private int numberOfRuns = 1;

	private boolean useFreeformParameters;

	public ParamVariationExperiment() {
		super();
	}

	public ParamVariationExperiment(String name) {
		super(name);
	}

	@Override
	public ExperimentPresentationProperties getPresentationProperties() {
		return presentationProperties;
	}

	@Override
	public MultipleRunsExperimentModelTimeProperties getModelTimeProperties() {
		return modelTimeProperties;
	}

	@Override
	public ParamVariationReplicationProperties getReplicationProperties() {
		return replicationProperties;
	}

	@Override
	public ParamValueStore<OMFreeformParamValue> getFreeformParamValues() {
		return freeformParamValues;
	}

	@Override
	public ParamValueStore<OMRangeVariationParamValue> getRangeVariationParamValues() {
		return rangeVariationParamValues;
	}

	@Override
	public int getNumberOfRuns() {
		return numberOfRuns;
	}

	@Override
	public void setNumberOfRuns(int numberOfRuns) {
		int old = this.numberOfRuns;
		this.numberOfRuns = numberOfRuns;
		firePropertyChange("Number Of Runs", old, numberOfRuns);
	}

	@Override
	public boolean isUseFreeformParameters() {
		return useFreeformParameters;
	}

	@Override
	public void setUseFreeformParameters(boolean useFreeformParameters) {
		boolean old = this.useFreeformParameters;
		this.useFreeformParameters = useFreeformParameters;
		firePropertyChange("Use Freeform Parameters", old, useFreeformParameters);
	}
}
