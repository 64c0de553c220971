/*
 * Configures the list of a run configuration's inputs for ListData, using the model's inputs list
 * and the INPUTS_REFERENCES constant. The constructor sets the title, the drop hint and the input
 * object names, and turns off rearranging. Row labels and drop validity are delegated to
 * RunConfigurationEditorUtils, and getStatus supplies each row's status. getStatus checks a
 * parameter's value, rejects resources that fail the allowed-inputs filter, and accepts everything
 * else.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.Labels;
import com.miremex.ui.OptionLabels;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InputsData extends ListData<OMRunConfiguration, OMRunConfigurationInput>
{

    public InputsData(OMRunConfiguration model)
    {
        super(model, model::getInputsList, "INPUTS_REFERENCES"); //$NON-NLS-1$
        setTitle(OptionLabels.inputsListTitle);
        setDropTooltip(Labels.inputsDropTooltip);
        // With rearranging off, ListComposite gives rows no drag handles and draws no drag
        // feedback.
        setRearrangeAllowed(false);
        setObjectNames(RunConfigurationEditorUtils.INPUT_NAMES);
        setStatusProvider(InputsData::getStatus);
    }

    @Override
    public String getLabelText(OMRunConfigurationInput child)
    {
        return RunConfigurationEditorUtils.getLabelForInput(child);
    }

    @Override
    public boolean isValidObject(Object object)
    {
        return RunConfigurationEditorUtils.isValidInput(getElement(), object);
    }

    @Override
    public Object getReferencedObject(OMRunConfigurationInput child)
    {
        // ListComposite treats a null result as an unresolved reference and then looks for a
        // matching error indicator to show.
        return child.getInputReference().getElement();
    }

    public static IStatus getStatus(OMRunConfigurationInput child)
    {
        // An input that is null, or is neither a parameter nor a resource, falls through to OK.
        IInput input = child.getInputReference().getElement();
        if (input instanceof OMParameter) {
            return RunConfigurationUtils.checkParameterValueIsValid((OMParameter) input);
        }
        if (input instanceof OMResource) {
            OMResource resource = (OMResource) input;
            // This returns the shared OK_STATUS instance; ListComposite compares against it by
            // identity to decide whether to show a status icon.
            if (RunConfigurationEditorUtils.resourcesAllowedToInputFilter.test(resource))
                return Status.OK_STATUS;
            else
                return new Status(IStatus.ERROR, "com.miremex.core8", DialogMessages.resourceNotAllowedAsInput); //$NON-NLS-1$
        }
        return Status.OK_STATUS;
    }

}
