/*
 * Keeps one cloud run configuration as a model element whose children are its inputs and outputs,
 * held in two observable lists. Inputs and outputs get this configuration as their parent when
 * added one by one through addModelElement or when a whole list is replaced, and each such change
 * fires a property event. getChildren joins the two lists, inputs first, behind a read-only view,
 * and acceptAsChild admits the same two kinds that addModelElement takes. The time and animation
 * settings are final objects created with the configuration, while the rest are plain fields with
 * setters that report changes.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.util.ALObservableList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * How a model is run in the cloud: its top agent type, the inputs the user may set and the outputs
 * shown, the time it runs and the settings of the Java machine.
 */
public class RunConfiguration extends AbstractModelElement implements OMRunConfiguration {

	/** chosen by its name, which its property source reads and sets */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Name")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TOP_LEVEL_AGENT)
	@Property(value = "Active Object Class", custom = true)
	private OMActiveObjectClass activeObjectClass;

	@Property("INPUTS_REFERENCES")
	private List<OMRunConfigurationInput> inputsList = new ALObservableList<>(this, "INPUTS_REFERENCES");

	@Property("OUTPUT_REFERENCES")
	private List<OMRunConfigurationOutput> outputsList = new ALObservableList<>(this, "OUTPUT_REFERENCES");

	/**
	 * Final, so getModelTimeProperties always returns this one object, created together with the
	 * configuration.
	 */
	@ComplexProperty
	private final ExperimentModelTimeProperties modelTimeProperties = new ExperimentModelTimeProperties();

	@ComplexProperty
	private final RunConfigurationAnimationProperties animationProperties = new RunConfigurationAnimationProperties();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Active Object Class")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LOAD_ROOT_FROM_SNAPSHOT)
	@Property("Load Root From Snapshot")
	private boolean loadRootFromSnapshot;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Load Root From Snapshot")
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "Load Root From Snapshot", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.SNAPSHOT_FILE)
	@Property("Snapshot File")
	private String snapshotFile;

	/**
	 * Defaults to 512 and, like vmArgs, is stored without any range check.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Snapshot File")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.MAXIMUM_MEMORY)
	@Property("Maximum Memory")
	private int maximumMemory = 512;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Maximum Memory")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.VM_ARGS)
	@Property("Vm Args")
	private String vmArgs = "";

	/**
	 * Starts at FIFO and carries no annotations.
	 */
	private SelectionModeForSimultaneousEventsEnum selectionModeForSimultaneousEvents = SelectionModeForSimultaneousEventsEnum.FIFO;

	/** Named as the class it is generated to, which library exports leave out by that name. */
	public RunConfiguration() {
		super("RunConfiguration");
	}

	public RunConfiguration(String name) {
		super(name);
	}

	@Override
	public OMActiveObjectClass getActiveObjectClass() {
		return activeObjectClass;
	}

	@Override
	public void setActiveObjectClass(OMActiveObjectClass activeObjectClass) {
		OMActiveObjectClass old = this.activeObjectClass;
		this.activeObjectClass = activeObjectClass;
		firePropertyChange("Active Object Class", old, activeObjectClass);
	}

	@Override
	public List<OMRunConfigurationInput> getInputsList() {
		return inputsList;
	}

	@Override
	public void setInputsList(List<OMRunConfigurationInput> inputsList) {
		List<OMRunConfigurationInput> old = this.inputsList;
		// The stored list is a new ALObservableList over the argument, while the event below
		// reports the argument itself as the new value, not this wrapper.
		this.inputsList = new ALObservableList<>(this, "INPUTS_REFERENCES", inputsList);
		// Parents are set on the argument's elements after the field is replaced and before the
		// event fires.
		inputsList.forEach(input -> input.setParent(this));
		firePropertyChange("INPUTS_REFERENCES", old, inputsList);
	}

	@Override
	public List<OMRunConfigurationOutput> getOutputsList() {
		return outputsList;
	}

	@Override
	public void setOutputsList(List<OMRunConfigurationOutput> outputsList) {
		List<OMRunConfigurationOutput> old = this.outputsList;
		this.outputsList = new ALObservableList<>(this, "OUTPUT_REFERENCES", outputsList);
		outputsList.forEach(output -> output.setParent(this));
		firePropertyChange("OUTPUT_REFERENCES", old, outputsList);
	}

	/**
	 * The inputs, then the outputs.
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// The view is read-only, so children are added and removed through addModelElement and
		// removeModelElement; for inputs [a, b] and outputs [c] it yields a, b, c.
		return Collections.unmodifiableCollection(new JointCollection<OMAbstractModelElement>(inputsList, outputsList));
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element instanceof OMRunConfigurationInput || element instanceof OMRunConfigurationOutput;
	}

	/**
	 * Adds an input or an output at the end of its list.
	 *
	 * @throws IllegalArgumentException for anything else
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// A null element matches neither pattern, since instanceof is false for null, and ends in
		// the IllegalArgumentException below.
		if (element instanceof OMRunConfigurationInput input) {
			inputsList.add(input);
		} else if (element instanceof OMRunConfigurationOutput output) {
			outputsList.add(output);
		} else {
			// Thrown before any list, parent or event changes, so a refused element leaves the
			// configuration as it was.
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		// The parent is set only after the element is in its list, then "Child added" fires with
		// null as the old value.
		element.setParent(this);
		firePropertyChange("Child added", null, element);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// The || stops at the first list that held the element, so outputs are searched only when
		// inputs had no match; with no match in either, the method returns false and fires no
		// event.
		if (!(inputsList.remove(element) || outputsList.remove(element))) {
			return false;
		}
		firePropertyChange("Child removed", element, null);
		return true;
	}

	@Override
	public OMExperimentModelTimeProperties getModelTimeProperties() {
		return modelTimeProperties;
	}

	@Override
	public OMRunConfigurationAnimationProperties getAnimationProperties() {
		return animationProperties;
	}

	@Override
	public boolean isLoadRootFromSnapshot() {
		return loadRootFromSnapshot;
	}

	@Override
	public void setLoadRootFromSnapshot(boolean loadRootFromSnapshot) {
		boolean old = this.loadRootFromSnapshot;
		this.loadRootFromSnapshot = loadRootFromSnapshot;
		firePropertyChange("Load Root From Snapshot", old, loadRootFromSnapshot);
	}

	@Override
	public String getSnapshotFile() {
		return snapshotFile;
	}

	@Override
	public void setSnapshotFile(String snapshotFile) {
		String old = this.snapshotFile;
		this.snapshotFile = snapshotFile;
		firePropertyChange("Snapshot File", old, snapshotFile);
	}

	@Override
	public int getMaximumMemory() {
		return maximumMemory;
	}

	@Override
	public void setMaximumMemory(int maximumMemory) {
		int old = this.maximumMemory;
		this.maximumMemory = maximumMemory;
		firePropertyChange("Maximum Memory", old, maximumMemory);
	}

	@Override
	public String getVmArgs() {
		return vmArgs;
	}

	@Override
	public void setVmArgs(String vmArgs) {
		String old = this.vmArgs;
		this.vmArgs = vmArgs;
		firePropertyChange("Vm Args", old, vmArgs);
	}

	@Deprecated
	@Override
	public SelectionModeForSimultaneousEventsEnum getSelectionModeForSimultaneousEvents() {
		return selectionModeForSimultaneousEvents;
	}

	@Deprecated
	@Override
	public void setSelectionModeForSimultaneousEvents(SelectionModeForSimultaneousEventsEnum selectionMode) {
		this.selectionModeForSimultaneousEvents = selectionMode;
	}
}
