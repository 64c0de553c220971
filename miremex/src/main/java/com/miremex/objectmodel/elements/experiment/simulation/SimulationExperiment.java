/*
 * Adds its own kind of presentation properties and one flag to the parameterized experiment base.
 * The run mode is not stored here: isRealTimeMode derives it on each call from the presentation
 * properties' execution mode. Changing that mode through getPresentationProperties therefore
 * changes the answer, with no event from this class.
 */
package com.miremex.objectmodel.elements.experiment.simulation;

import com.miremex.objectmodel.elements.experiment.ParameterizedExperiment;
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
 * The experiment that runs the model once, with animation, in virtual or scaled real time.
 */
public class SimulationExperiment extends ParameterizedExperiment implements OMSimulationExperiment {

	@ComplexProperty
	private final SimulationExperimentPresentationProperties presentationProperties = new SimulationExperimentPresentationProperties();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Real Time Scale")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.BYPASS_INITIAL_SCREEN)
	@Property("Bypass Initial Screen")
	private boolean bypassInitialScreen;

	public SimulationExperiment() {
		super();
	}

	public SimulationExperiment(String name) {
		super(name);
	}

	@Override
	public SimulationExperimentPresentationProperties getPresentationProperties() {
		return presentationProperties;
	}

	@Override
	public boolean isBypassInitialScreen() {
		return bypassInitialScreen;
	}

	@Override
	public void setBypassInitialScreen(boolean bypassInitialScreen) {
		// Reading the old value first lets the event carry both values, under the flag's exact
		// @Property string.
		boolean old = this.bypassInitialScreen;
		this.bypassInitialScreen = bypassInitialScreen;
		firePropertyChange("Bypass Initial Screen", old, bypassInitialScreen);
	}

	/**
	 * @return {@code true} if the model runs in scaled real time rather than in virtual time
	 */
	@Override
	public boolean isRealTimeMode() {
		// Compares enum constants by identity, so a null mode or any mode other than
		// realTimeScaled gives false instead of throwing.
		return presentationProperties.getExecutionMode() == ExecutionModeEnum.realTimeScaled;
	}
}
