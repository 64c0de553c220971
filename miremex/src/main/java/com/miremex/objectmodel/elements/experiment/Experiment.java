/*
 * Holds the settings that every experiment kind shares: the top agent type, the code run around
 * the runs, the random number generator, the launched Java machine and an optional snapshot to
 * start from. Each setter saves the previous value, stores the new one and fires a property change
 * under the same string as the field's @Property annotation. The four run hooks and the custom
 * generator code pass through formatInputCode on the way in and formatOutputCode on the way out,
 * so the stored text and the returned text can differ. Time settings live in a separate nested
 * object, not in fields of this class.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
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
 * The base of the experiments: the agent type at the top of its runs, the code run around them,
 * the random number generator, the time the runs take and the settings of the Java machine.
 */
public abstract class Experiment extends AbstractContainerElement implements OMExperiment {

	/**
	 * Created once with the experiment and never replaced. getModelTimeProperties hands out this
	 * same object, and its setters only assign, with no property change of their own.
	 */
	@ComplexProperty
	private final ExperimentModelTimeProperties modelTimeProperties = new ExperimentModelTimeProperties();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Name")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ACTIVE_OBJECT_CLASS)
	@Property(value = "Active Object Class", custom = true)
	private OMActiveObjectClass activeObjectClass;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Load Root From Snapshot")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.INITIAL_SETUP_CODE)
	@Property("Initial Setup Code")
	private String initialSetupCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Initial Setup Code")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.BEFORE_EACH_EXPERIMENT_RUN_CODE)
	@Property("Before Each Experiment Run Code")
	private String beforeEachExperimentRunCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Before Each Experiment Run Code")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.BEFORE_SIMULATION_RUN_CODE)
	@Property("Before Simulation Run Code")
	private String beforeSimulationRunCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Before Simulation Run Code")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.AFTER_SIMULATION_RUN_CODE)
	@Property("After Simulation Run Code")
	private String afterSimulationRunCode = "";

	/**
	 * Anchored to Maximum Memory, which is declared below it. The anchor order, not the field
	 * order, is After Simulation Run Code, Maximum Memory, Vm Args, Command Line Arguments.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Maximum Memory")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.VM_ARGS)
	@Property("Vm Args")
	private String vmArgs = "";

	/**
	 * An int that starts at 512. setMaximumMemory does no range check, so zero or negative values
	 * are stored as given.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("After Simulation Run Code")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.MAXIMUM_MEMORY)
	@Property("Maximum Memory")
	private int maximumMemory = 512;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Vm Args")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.COMMAND_LINE_ARGUMENTS)
	@Property("Command Line Arguments")
	private String commandLineArguments = "";

	/**
	 * Defaults to randomSeed. Switching the type clears neither the seed value nor the custom
	 * generator code; both keep whatever they held.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Final Time")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.RANDOM_NUMBER_GENERATION_TYPE)
	@Property("Random Number Generation Type")
	private RandomNumberGenerationType randomNumberGenerationType = RandomNumberGenerationType.randomSeed;

	/**
	 * A long that starts at 1. setSeedValue takes any long, including zero and negatives.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Random Number Generation Type")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.SEED_VALUE)
	@Property("Seed Value")
	private long seedValue = 1;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Seed Value")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.CUSTOM_GENERATOR_CODE)
	@Property("Custom Generator Code")
	private String customGeneratorCode = "";

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Custom Generator Code")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.SELECTION_MODE_FOR_SIMULTANEOUS_EVENTS)
	@Property("Selection Mode For Simultaneous Events")
	private SelectionModeForSimultaneousEventsEnum selectionModeForSimultaneousEvents = SelectionModeForSimultaneousEventsEnum.FIFO;

	/**
	 * False by default. The snapshot itself is reached through snapshotFileReference, and turning
	 * this flag off leaves that reference in place.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Selection Mode For Simultaneous Events")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LOAD_ROOT_FROM_SNAPSHOT)
	@Property("Load Root From Snapshot")
	private boolean loadRootFromSnapshot = false;

	/**
	 * Unlike the fields above, this one has no section, widget or label annotation, and it stays
	 * null until set. Both snapshot getters below return null while it is null instead of failing.
	 */
	@Property("Snapshot File Reference")
	private OMResourceReference snapshotFileReference;

	public Experiment() {
		super();
	}

	public Experiment(String name) {
		super(name);
	}

	/**
	 * Returns the live nested object, not a copy, so callers change time settings by calling its
	 * setters directly.
	 */
	@Override
	public OMExperimentModelTimeProperties getModelTimeProperties() {
		return modelTimeProperties;
	}

	@Override
	public OMActiveObjectClass getActiveObjectClass() {
		return activeObjectClass;
	}

	/**
	 * The event carries the previous agent type as old value, which is null on the first
	 * assignment.
	 */
	@Override
	public void setActiveObjectClass(OMActiveObjectClass activeObjectClass) {
		OMActiveObjectClass old = this.activeObjectClass;
		this.activeObjectClass = activeObjectClass;
		firePropertyChange("Active Object Class", old, this.activeObjectClass);
	}

	/**
	 * Returns the stored text after formatOutputCode. The other three run hooks and the custom
	 * generator code follow the same pattern.
	 */
	@Override
	public String getInitialSetupCode() {
		return formatOutputCode(initialSetupCode);
	}

	/**
	 * The captured old value is the stored, already formatted text, and the event carries the
	 * formatted new value rather than the argument as passed. Both values in the event are
	 * therefore in stored form.
	 */
	@Override
	public void setInitialSetupCode(String initialSetupCode) {
		String old = this.initialSetupCode;
		this.initialSetupCode = formatInputCode(initialSetupCode);
		firePropertyChange("Initial Setup Code", old, this.initialSetupCode);
	}

	@Override
	public String getBeforeEachExperimentRunCode() {
		return formatOutputCode(beforeEachExperimentRunCode);
	}

	@Override
	public void setBeforeEachExperimentRunCode(String beforeEachExperimentRunCode) {
		String old = this.beforeEachExperimentRunCode;
		this.beforeEachExperimentRunCode = formatInputCode(beforeEachExperimentRunCode);
		firePropertyChange("Before Each Experiment Run Code", old, this.beforeEachExperimentRunCode);
	}

	@Override
	public String getBeforeSimulationRunCode() {
		return formatOutputCode(beforeSimulationRunCode);
	}

	@Override
	public void setBeforeSimulationRunCode(String beforeSimulationRunCode) {
		String old = this.beforeSimulationRunCode;
		this.beforeSimulationRunCode = formatInputCode(beforeSimulationRunCode);
		firePropertyChange("Before Simulation Run Code", old, this.beforeSimulationRunCode);
	}

	@Override
	public String getAfterSimulationRunCode() {
		return formatOutputCode(afterSimulationRunCode);
	}

	@Override
	public void setAfterSimulationRunCode(String afterSimulationRunCode) {
		String old = this.afterSimulationRunCode;
		this.afterSimulationRunCode = formatInputCode(afterSimulationRunCode);
		firePropertyChange("After Simulation Run Code", old, this.afterSimulationRunCode);
	}

	@Override
	public String getVmArgs() {
		return vmArgs;
	}

	@Override
	public void setVmArgs(String vmArgs) {
		String old = this.vmArgs;
		this.vmArgs = vmArgs;
		firePropertyChange("Vm Args", old, this.vmArgs);
	}

	@Override
	public int getMaximumMemory() {
		return maximumMemory;
	}

	/**
	 * The event uses the previous stored number as its old value, for example 512 on a new
	 * experiment.
	 */
	@Override
	public void setMaximumMemory(int maximumMemory) {
		int old = this.maximumMemory;
		this.maximumMemory = maximumMemory;
		firePropertyChange("Maximum Memory", old, this.maximumMemory);
	}

	@Override
	public String getCommandLineArguments() {
		return commandLineArguments;
	}

	@Override
	public void setCommandLineArguments(String commandLineArguments) {
		String old = this.commandLineArguments;
		this.commandLineArguments = commandLineArguments;
		firePropertyChange("Command Line Arguments", old, this.commandLineArguments);
	}

	@Override
	public RandomNumberGenerationType getRandomNumberGenerationType() {
		return randomNumberGenerationType;
	}

	/**
	 * Accepts null as well, since there is no check before the assignment.
	 */
	@Override
	public void setRandomNumberGenerationType(RandomNumberGenerationType randomNumberGenerationType) {
		RandomNumberGenerationType old = this.randomNumberGenerationType;
		this.randomNumberGenerationType = randomNumberGenerationType;
		firePropertyChange("Random Number Generation Type", old, this.randomNumberGenerationType);
	}

	@Override
	public long getSeedValue() {
		return seedValue;
	}

	@Override
	public void setSeedValue(long seedValue) {
		long old = this.seedValue;
		this.seedValue = seedValue;
		firePropertyChange("Seed Value", old, this.seedValue);
	}

	@Override
	public String getCustomGeneratorCode() {
		return formatOutputCode(customGeneratorCode);
	}

	@Override
	public void setCustomGeneratorCode(String customGeneratorCode) {
		String old = this.customGeneratorCode;
		this.customGeneratorCode = formatInputCode(customGeneratorCode);
		firePropertyChange("Custom Generator Code", old, this.customGeneratorCode);
	}

	@Override
	public SelectionModeForSimultaneousEventsEnum getSelectionModeForSimultaneousEvents() {
		return selectionModeForSimultaneousEvents;
	}

	@Override
	public void setSelectionModeForSimultaneousEvents(SelectionModeForSimultaneousEventsEnum selectionModeForSimultaneousEvents) {
		SelectionModeForSimultaneousEventsEnum old = this.selectionModeForSimultaneousEvents;
		this.selectionModeForSimultaneousEvents = selectionModeForSimultaneousEvents;
		firePropertyChange("Selection Mode For Simultaneous Events", old, this.selectionModeForSimultaneousEvents);
	}

	@Override
	public boolean isLoadRootFromSnapshot() {
		return loadRootFromSnapshot;
	}

	@Override
	public void setLoadRootFromSnapshot(boolean loadRootFromSnapshot) {
		boolean old = this.loadRootFromSnapshot;
		this.loadRootFromSnapshot = loadRootFromSnapshot;
		firePropertyChange("Load Root From Snapshot", old, this.loadRootFromSnapshot);
	}

	@Override
	public OMResourceReference getSnapshotFileReference() {
		return snapshotFileReference;
	}

	@Override
	public void setSnapshotFileReference(OMResourceReference snapshotFileReference) {
		OMResourceReference old = this.snapshotFileReference;
		this.snapshotFileReference = snapshotFileReference;
		firePropertyChange("Snapshot File Reference", old, this.snapshotFileReference);
	}

	/**
	 * Delegates to the reference for the file name, and a null reference yields null rather than
	 * an exception.
	 */
	@Override
	public String getSnapshotFileName() {
		return snapshotFileReference == null ? null : snapshotFileReference.getFileName();
	}

	/**
	 * @return the snapshot resource the reference points at, or {@code null} while it is unresolved
	 */
	@Override
	public OMResource getSnapshotResource() {
		// Only a missing reference is guarded here. What getElement returns for an unresolved
		// reference is decided by the reference itself.
		return snapshotFileReference == null ? null : snapshotFileReference.getElement();
	}
}
