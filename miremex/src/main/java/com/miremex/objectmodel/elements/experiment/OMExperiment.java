/*
 * Declares the settings shared by predefined simulation experiments: the active object class they
 * run, code snippets for setup and for before and after runs, launch settings, random number
 * settings, snapshot loading, presentation properties and model time properties. It joins
 * IExperiment, IExperimentWithRandomness, IExperimentWithRoot and IModelTimePropertiesProvider
 * with the container-element and agent-instance-context roles. It adds setters for the launch
 * values that IExperiment only reads. Subinterfaces narrow it further; for example,
 * OMMultipleRunsExperiment returns its own model time properties type.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IAgentInstanceContext;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * Base interface for simulation experiments predefined in MireMex.
 */
public interface OMExperiment extends NotEngineClass, IAgentInstanceContext, OMAbstractContainerElement, IExperiment, IExperimentWithRandomness, IExperimentWithRoot, IModelTimePropertiesProvider {

    @Override
    public OMActiveObjectClass getActiveObjectClass();

    @Override
    public void setActiveObjectClass(final OMActiveObjectClass activeObject);

    /**
     * The code hooks come as getter and setter pairs of plain strings: after a simulation run,
     * before each experiment run, before a simulation run, and initial setup.
     */
    public String getAfterSimulationRunCode();
    public void setAfterSimulationRunCode(final String afterSimulationRunCode);

    public String getBeforeEachExperimentRunCode();
    public void setBeforeEachExperimentRunCode(final String beforeEachExperimentRunCode);

    public String getBeforeSimulationRunCode();
    public void setBeforeSimulationRunCode(final String beforeSimulationRunCode);

    @Override
    public String getCommandLineArguments();
    public void setCommandLineArguments(final String commandLineArguments);

    @Override
    public String getCustomGeneratorCode();
    @Override
    public void setCustomGeneratorCode(final String customGeneratorCode);

    public String getInitialSetupCode();
    public void setInitialSetupCode(final String initialSetupCode);

    /**
     * The snapshot flag goes with the snapshot reference, resource and file name declared below.
     */
    public boolean isLoadRootFromSnapshot();
    public void setLoadRootFromSnapshot(final boolean loadRootFromSnapshot);

    @Override
    public int getMaximumMemory();
    public void setMaximumMemory(final int maximumMemory);

    /**
     * Only a getter is declared; the title and window settings are changed through the returned
     * OMExperimentPresentationProperties.
     */
    public OMExperimentPresentationProperties getPresentationProperties();

    /**
     * The generation type is one of randomSeed, fixedSeed or customGenerator, and it sits beside a
     * seed value and the custom generator code pair above.
     */
    @Override
    public RandomNumberGenerationType getRandomNumberGenerationType();

    @Override
    public void setRandomNumberGenerationType(final RandomNumberGenerationType randomNumberGenerationType);

    @Override
    public long getSeedValue();

    @Override
    public void setSeedValue(final long seedValue);

    /**
     * Deprecated along with its enum; the returned mode's getEngineConstant builds text such as
     * Engine.EVENT_SELECTION_FIFO from the constant name in upper case.
     */
    @Deprecated
    public SelectionModeForSimultaneousEventsEnum getSelectionModeForSimultaneousEvents();

    @Deprecated
    public void setSelectionModeForSimultaneousEvents(final SelectionModeForSimultaneousEventsEnum selectionModeForSimultaneousEvents);

    /**
     * The snapshot is reached three ways: as a file name, as an OMResourceReference and as an
     * OMResource; only the reference has a setter.
     */
    public String getSnapshotFileName();

    public OMResourceReference getSnapshotFileReference();
    public void setSnapshotFileReference(final OMResourceReference snapshotFileReference);

    public OMResource getSnapshotResource();

    @Override
    public String getVmArgs();
    public void setVmArgs(final String vmArgs);
}
