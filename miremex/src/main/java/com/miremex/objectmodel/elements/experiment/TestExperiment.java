package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * An experiment that tests a simulation experiment of a model: the code run before the start and
 * before the stop, the simulation it refers to and the model's path, and the settings of the Java
 * machine it is launched in.
 */
public class TestExperiment extends AbstractLaunchedExperiment implements OMTestExperiment {

	@Property("On Before Start Code")
	private String onBeforeStartCode = "";

	@Property("On Before Stop Code")
	private String onBeforeStopCode = "";

	private OMClassReference<?> simulationReference;

	private String modelRelativePath = "";

	public TestExperiment() {
		super();
	}

	public TestExperiment(String name) {
		super(name);
	}

	@Override
	public String getOnBeforeStartCode() {
		return onBeforeStartCode;
	}

	@Override
	public void setOnBeforeStartCode(final String onBeforeStartCode) {
		String old = this.onBeforeStartCode;
		this.onBeforeStartCode = onBeforeStartCode;
		firePropertyChange("On Before Start Code", old, onBeforeStartCode);
	}

	@Override
	public String getOnBeforeStopCode() {
		return onBeforeStopCode;
	}

	@Override
	public void setOnBeforeStopCode(final String onBeforeStopCode) {
		String old = this.onBeforeStopCode;
		this.onBeforeStopCode = onBeforeStopCode;
		firePropertyChange("On Before Stop Code", old, onBeforeStopCode);
	}

	@Override
	public OMClassReference<?> getSimulationReference() {
		return simulationReference;
	}

	@Override
	public void setSimulationReference(final OMClassReference<?> simulation) {
		OMClassReference<?> old = this.simulationReference;
		this.simulationReference = simulation;
		firePropertyChange("Simulation Reference", old, simulation);
	}

	@Override
	public String getModelRelativePath() {
		return modelRelativePath;
	}

	@Override
	public void setModelRelativePath(final String modelRelativePath) {
		String old = this.modelRelativePath;
		this.modelRelativePath = modelRelativePath;
		firePropertyChange("Model Relative Path", old, modelRelativePath);
	}
}
