/*
 * Declares an experiment that points to a simulation through an OMClassReference and supplies code
 * to run before start and before stop, plus a path string relative to the model. It adds setters
 * for the IExperiment launch settings and has import text and additional code like the other
 * generated experiment types.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IGeneratedClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.OMClassReference;

public interface OMTestExperiment extends IGeneratable, NotEngineClass, IGeneratedClass, OMAbstractModelElement,  IExperiment {

    public String getOnBeforeStartCode();

    public void setOnBeforeStartCode(final String onBeforeStartCode);

    public String getOnBeforeStopCode();

    public void setOnBeforeStopCode(final String onBeforeStopCode);

    /**
     * The wildcard lets the reference point to a class of any referenced kind, and the setter
     * takes the same wildcard type.
     */
    public OMClassReference<?> getSimulationReference();

    public void setSimulationReference(final OMClassReference<?> simulation);

    @Override
    public String getImportText();

    @Override
    public void setImportText(final String importText);

    @Override
    public String getAdditionalCode();

    @Override
    public void setAdditionalCode(final String additionalCode);

    @Override
    public String getCommandLineArguments();

    @Override
    public int getMaximumMemory();

    @Override
    public String getVmArgs();

    /**
     * These setters complete the command-line arguments, maximum memory and VM arguments that
     * IExperiment only reads.
     */
    public void setCommandLineArguments(final String commandLineArguments);

    public void setMaximumMemory(final int maximumMemory);

    public void setVmArgs(final String vmArgs);

    public String getModelRelativePath();

    public void setModelRelativePath(final String modelRelativePath);
}
