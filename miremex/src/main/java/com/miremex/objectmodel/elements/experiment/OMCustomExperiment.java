/*
 * Declares an experiment whose behaviour is given as a code string, together with import text and
 * additional code for its generated class. It adds setters for the launch settings that
 * IExperiment only reads: command-line arguments, maximum memory and VM arguments. It combines the
 * code-generation markers, the generated-class contract, the model-element base and IExperiment.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IGeneratedClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public interface OMCustomExperiment extends IGeneratable, NotEngineClass, IGeneratedClass, OMAbstractModelElement,  IExperiment {
    @Override
    public String getAdditionalCode();

    @Override
    public void setAdditionalCode(final String additionalCode);

    /**
     * The experiment's main code is held as a plain string, separate from the additional code and
     * the import text.
     */
    public String getCode();

    public void setCode(final String code);

    @Override
    public String getCommandLineArguments();

    public void setCommandLineArguments(final String commandLineArguments);

    @Override
    public String getImportText();

    @Override
    public void setImportText(final String importText);

    @Override
    public int getMaximumMemory();

    public void setMaximumMemory(final int maximumMemory);

    @Override
    public String getVmArgs();

    public void setVmArgs(final String vmArgs);
}
