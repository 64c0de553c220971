/*
 * Describes a run configuration, covering the active object class, lists of input and output
 * entries, animation properties and model time properties. It also holds snapshot loading, maximum
 * memory and virtual machine argument settings. As a container it exposes its parts through
 * getChildren, and its model time properties take over the deprecated selection mode accessors.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;

import java.util.Collection;
import java.util.List;

public interface OMRunConfiguration extends IGeneratable, NotEngineClass, IAgentInstanceContext, IContainer, OMAbstractModelElement, IModelTimePropertiesProvider {
	OMActiveObjectClass getActiveObjectClass();

	void setActiveObjectClass(OMActiveObjectClass activeObjectClass);

	OMRunConfigurationAnimationProperties getAnimationProperties();

	@Override
	Collection<? extends OMAbstractModelElement> getChildren();

	/**
	 * Inputs and outputs are kept in separate lists of wrapper entries, and each entry holds a
	 * reference to an IInput or IOutput rather than the element itself.
	 */
	List<OMRunConfigurationInput> getInputsList();

	void setInputsList(List<OMRunConfigurationInput> inputList);

	/**
	 * This flag is paired with the snapshot file name set through setSnapshotFile below.
	 */
	boolean isLoadRootFromSnapshot();

	void setLoadRootFromSnapshot(boolean loadRootFromSnapshot);

	int getMaximumMemory();

	void setMaximumMemory(int maximumMemory);

	@Override
	OMExperimentModelTimeProperties getModelTimeProperties();

	List<OMRunConfigurationOutput> getOutputsList();

	void setOutputsList(List<OMRunConfigurationOutput> outputList);

	/**
	 * @deprecated field {@link OMExperimentModelTimeProperties#getSelect_discrete_events_for_same_time_firedby()} will be used instead 
	 */
	@Deprecated
	SelectionModeForSimultaneousEventsEnum getSelectionModeForSimultaneousEvents();

	/**
	 * @deprecated field {@link OMExperimentModelTimeProperties#getSelect_discrete_events_for_same_time_firedby()} will be used instead 
	 */
	@Deprecated	
	void setSelectionModeForSimultaneousEvents(SelectionModeForSimultaneousEventsEnum selection_mode);

	String getSnapshotFile();

	void setSnapshotFile(String snapshotFile);

	String getVmArgs();

	void setVmArgs(String vmArgs);
}
