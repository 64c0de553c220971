/*
 * Declares an experiment defined by three code-and-data pairs, each a code string with a settable
 * list of OMMethodArgument entries: configuration, observation and action. It also has a stop
 * condition held as a plain string. Like OMExperiment, it carries an active object class, random
 * number settings and model time properties. Like the other generated experiment types, it has
 * import text, additional code and custom generator code.
 */
package com.miremex.objectmodel.elements.experiment;

import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IGeneratedClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMMethodArgument;

import java.util.List;

public interface OMRLExperiment extends IGeneratable, NotEngineClass, IGeneratedClass, OMAbstractModelElement,  IExperiment, IExperimentWithRandomness, IExperimentWithRoot, IModelTimePropertiesProvider {

    public String getActionCode();

    public void setActionCode(final String actionCode);

    public List<OMMethodArgument> getActionData();

    public void setActionData(final List<OMMethodArgument> actionData);

    @Override
    public OMActiveObjectClass getActiveObjectClass();

    @Override
    public void setActiveObjectClass(final OMActiveObjectClass activeObjectClass);

    @Override
    public String getAdditionalCode();

    @Override
    public void setAdditionalCode(final String additionalCode);

    /**
     * Unlike maximum memory, the command-line arguments and VM arguments have only getters here.
     */
    @Override
    public String getCommandLineArguments();

    public String getConfigurationCode();

    public void setConfigurationCode(final String configurationCode);

    public List<OMMethodArgument> getConfigurationData();

    public void setConfigurationData(final List<OMMethodArgument> configurationData);

    @Override
    public String getCustomGeneratorCode();

    @Override
    public void setCustomGeneratorCode(final String customGeneratorCode);

    @Override
    public String getImportText();

    @Override
    public void setImportText(final String importText);

    @Override
    public int getMaximumMemory();

    public void setMaximumMemory(final int maximumMemory);

    /**
     * This returns the plain model time properties type, not the multiple-runs type that holds
     * stop-condition objects.
     */
    @Override
    public OMExperimentModelTimeProperties getModelTimeProperties();

    public String getObservationCode();

    public void setObservationCode(final String observationCode);

    public List<OMMethodArgument> getObservationData();

    public void setObservationData(final List<OMMethodArgument> observationData);

    @Override
    public RandomNumberGenerationType getRandomNumberGenerationType();

    @Override
    public void setRandomNumberGenerationType(final RandomNumberGenerationType randomNumberGenerationType);

    @Override
    public long getSeedValue();

    @Override
    public void setSeedValue(final long seedValue);

    /**
     * The stop condition is a single string here, not the OMConditionBase objects kept by
     * IStopConditionsContainer.
     */
    public String getStopCondition();

    public void setStopCondition(final String stopCondition);

    @Override
    public String getVmArgs();
}
