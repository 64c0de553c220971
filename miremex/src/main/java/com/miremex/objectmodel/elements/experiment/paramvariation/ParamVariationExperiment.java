/*
 * Describes a parameter variation experiment on the multiple-runs base: three final property
 * objects, two parameter-value stores and two plain settings. Both stores, freeform and range, are
 * built with the instance and always present. useFreeformParameters is only a stored flag here,
 * and nothing in this class picks a store from it. Only the number of runs and that flag have
 * setters, each firing the inherited firePropertyChange with old and new values under its
 * @Property string; everything else is edited in place through its getter.
 */
package com.miremex.objectmodel.elements.experiment.paramvariation;

import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.ParamValueStore;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The experiment that runs the model with each of a set of parameter values: given freely, run by
 * run, or varied over ranges.
 */
public class ParamVariationExperiment extends MultipleRunsExperiment implements OMParamVariationExperiment {

	@ComplexProperty
	private final ExperimentPresentationProperties presentationProperties = new ExperimentPresentationProperties();

	@ComplexProperty
	private final MultipleRunsExperimentModelTimeProperties modelTimeProperties = new MultipleRunsExperimentModelTimeProperties();

	/**
	 * Uses the subclass that adds the expression for confidence computation, and the getter
	 * returns that subclass type.
	 */
	@ComplexProperty
	private final ParamVariationReplicationProperties replicationProperties = new ParamVariationReplicationProperties();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Param Variation Number Of Runs")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.FREEFORM_PARAMETER_VALUES)
	@Property(value = "Freeform Parameter Values", custom = true)
	private final ParamValueStore<OMFreeformParamValue> freeformParamValues = new ParamValueStore<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Param Variation Use Freeform Parameters")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.RANGE_VARIATION_PARAMETER_VALUES)
	@Property(value = "Range Variation Parameter Values", custom = true)
	private final ParamValueStore<OMRangeVariationParamValue> rangeVariationParamValues = new ParamValueStore<>();

	/**
	 * Default 1. The setter stores any int as given, zero and negatives included.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Range Variation Parameter Values")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.NUMBER_OF_RUNS)
	@Property("Param Variation Number Of Runs")
	private int numberOfRuns = 1;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Active Object Class")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.USE_FREEFORM_PARAMETERS)
	@Property("Param Variation Use Freeform Parameters")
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
		// The old value is read before overwriting so the event carries both values: changing 1 to
		// 5 fires 'Param Variation Number Of Runs' with 1 and 5.
		int old = this.numberOfRuns;
		this.numberOfRuns = numberOfRuns;
		firePropertyChange("Param Variation Number Of Runs", old, numberOfRuns);
	}

	@Override
	public boolean isUseFreeformParameters() {
		return useFreeformParameters;
	}

	@Override
	public void setUseFreeformParameters(boolean useFreeformParameters) {
		// Same order as setNumberOfRuns, with this flag's own @Property string as the event name.
		boolean old = this.useFreeformParameters;
		this.useFreeformParameters = useFreeformParameters;
		firePropertyChange("Param Variation Use Freeform Parameters", old, useFreeformParameters);
	}
}
