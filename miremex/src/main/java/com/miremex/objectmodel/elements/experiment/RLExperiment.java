/*
 * Holds a reinforcement learning setup as four pieces of code: configuration, observation, action
 * and a stop condition. The first three each come with a table of method arguments, and the window
 * settings sit beside them. Every setter captures the old value, assigns and fires a change under
 * the @Property string, and the code strings are stored as given, without the base class
 * formatting. The @TopAdjacent chain starts at Final Time and runs Configuration Code,
 * Configuration Data, Observation Code, Observation Data, Action Code, Action Data, Stop
 * Condition, which is not the order the fields are declared in.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * The reinforcement-learning experiment: the code and data that configure the model, observe it,
 * apply an action to it and tell when an episode stops.
 */
public class RLExperiment extends Experiment implements OMRLExperiment {

	/**
	 * Created with the experiment and never replaced. Its setters fire no events, so edits made
	 * through getPresentationProperties are not announced by this experiment.
	 */
	@ComplexProperty
	private final ExperimentPresentationProperties presentationProperties = new ExperimentPresentationProperties();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Observation Data")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.ACTION_CODE)
	@Property("Action Code")
	private String actionCode = "";

	/**
	 * Not final: setActionData swaps the whole list. The getters of all three data lists return
	 * the live list, so adding or removing entries in place fires no change.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Action Code")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.ACTION_DATA)
	@Property("Action Data")
	private List<OMMethodArgument> actionData = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Final Time")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.CONFIGURATION_CODE)
	@Property("Configuration Code")
	private String configurationCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Configuration Code")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.CONFIGURATION_DATA)
	@Property("Configuration Data")
	private List<OMMethodArgument> configurationData = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Configuration Data")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.OBSERVATION_CODE)
	@Property("Observation Code")
	private String observationCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Observation Code")
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.OBSERVATION_DATA)
	@Property("Observation Data")
	private List<OMMethodArgument> observationData = new ArrayList<>();

	/**
	 * A single code string, empty by default, unlike the list of condition objects kept by the
	 * multiple-runs time properties.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Action Data")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.STOP_CONDITION)
	@Property("Stop Condition")
	private String stopCondition = "";

	public RLExperiment() {
		super();
	}

	public RLExperiment(String name) {
		super(name);
	}

	/**
	 * Returns the concrete class instead of the interface type, as a covariant override, so
	 * callers here get the full class without a cast.
	 */
	@Override
	public ExperimentPresentationProperties getPresentationProperties() {
		return presentationProperties;
	}

	@Override
	public String getActionCode() {
		return actionCode;
	}

	@Override
	public void setActionCode(final String actionCode) {
		String old = this.actionCode;
		this.actionCode = actionCode;
		firePropertyChange("Action Code", old, actionCode);
	}

	@Override
	public List<OMMethodArgument> getActionData() {
		return actionData;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes made by the caller show up
	 * here without an event. Null is also stored, since there is no check. The configuration and
	 * observation setters work the same way.
	 */
	@Override
	public void setActionData(final List<OMMethodArgument> actionData) {
		List<OMMethodArgument> old = this.actionData;
		this.actionData = actionData;
		firePropertyChange("Action Data", old, actionData);
	}

	@Override
	public String getConfigurationCode() {
		return configurationCode;
	}

	@Override
	public void setConfigurationCode(final String configurationCode) {
		String old = this.configurationCode;
		this.configurationCode = configurationCode;
		firePropertyChange("Configuration Code", old, configurationCode);
	}

	@Override
	public List<OMMethodArgument> getConfigurationData() {
		return configurationData;
	}

	@Override
	public void setConfigurationData(final List<OMMethodArgument> configurationData) {
		List<OMMethodArgument> old = this.configurationData;
		this.configurationData = configurationData;
		firePropertyChange("Configuration Data", old, configurationData);
	}

	@Override
	public String getObservationCode() {
		return observationCode;
	}

	@Override
	public void setObservationCode(final String observationCode) {
		String old = this.observationCode;
		this.observationCode = observationCode;
		firePropertyChange("Observation Code", old, observationCode);
	}

	@Override
	public List<OMMethodArgument> getObservationData() {
		return observationData;
	}

	@Override
	public void setObservationData(final List<OMMethodArgument> observationData) {
		List<OMMethodArgument> old = this.observationData;
		this.observationData = observationData;
		firePropertyChange("Observation Data", old, observationData);
	}

	@Override
	public String getStopCondition() {
		return stopCondition;
	}

	/**
	 * The stop condition is free text kept as given; nothing here checks that it is valid code or
	 * that it is non-empty.
	 */
	@Override
	public void setStopCondition(final String stopCondition) {
		String old = this.stopCondition;
		this.stopCondition = stopCondition;
		firePropertyChange("Stop Condition", old, stopCondition);
	}
}
