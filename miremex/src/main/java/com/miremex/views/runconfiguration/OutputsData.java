/*
 * Describes how a run configuration's outputs list is shown and checked in the editor's list
 * panel. The constructor gives ListData the configuration's output-list getter, so the children
 * are read again on every call. It then sets the title, drop tooltip, allowed object names,
 * rearranging and a status provider. Labels and drop checks are delegated to
 * RunConfigurationEditorUtils, and getStatus looks at the element each output references to flag
 * large datasets or disallowed resources.
 */
package com.miremex.views.runconfiguration;

import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractTimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.support.cloud.RunConfigurationUtils;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.Labels;
import com.miremex.ui.OptionLabels;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class OutputsData extends ListData<OMRunConfiguration, OMRunConfigurationOutput> {

    public OutputsData(OMRunConfiguration element) {
        // A method reference rather than a copy of the list, so outputs added or removed in the
        // configuration show up without rebuilding this object.
        super(element, element::getOutputsList, "OUTPUT_REFERENCES");
        setTitle(OptionLabels.outputsTitle);
        setDropTooltip(Labels.outputsDropTooltip);
        setRearrangeAllowed(true);
        setObjectNames(RunConfigurationEditorUtils.OUTPUT_NAMES);
        // Replaces the all-OK status provider inherited from ListData; the name validator set up
        // by the superclass constructor stays in place.
        setStatusProvider(OutputsData::getStatus);
    }

    @Override
    public String getLabelText(OMRunConfigurationOutput table) {
        return RunConfigurationEditorUtils.getLabelForOutput(getElement(), table);
    }

    @Override
    public boolean isValidObject(Object object) {
        return RunConfigurationEditorUtils.isValidOutput(getElement(), object);
    }

    @Override
    public Object getReferencedObject(OMRunConfigurationOutput table) {
        return table.getOutputReference().getElement();
    }

    /**
     * The check is chosen by the type of the referenced output, and the first matching branch
     * wins. A plot or time chart gets a warning listing its large-data elements. A dataset keeping
     * 2000 or more samples gets a warning naming it, so 1999 gives OK and 2000 gives a warning. A
     * resource gets an error unless the resources-allowed filter accepts it. Any other type is OK.
     */
    public static IStatus getStatus(OMRunConfigurationOutput table) {
        IOutput output = table.getOutputReference().getElement();
        if (output instanceof AbstractPlot) {
            AbstractPlot outputPlot = (AbstractPlot) output;
            List<String> elementsWithLargeDataset = RunConfigurationUtils.getBigDataElementsNames(outputPlot.getDatasetExpressions(),
                    outputPlot.getSamplesToKeep(),
                    outputPlot.getName());
            if (!elementsWithLargeDataset.isEmpty()) {
                return RunConfigurationUtils.createLargeDatasetWarningMessage(elementsWithLargeDataset);
            }
        } else if ((output instanceof AbstractTimeChart)) {
            AbstractTimeChart outputChart = (AbstractTimeChart) output;
            List<String> elementsWithLargeDataset = RunConfigurationUtils.getBigDataElementsNames(outputChart.getDatasetExpressions(),
                    outputChart.getSamplesToKeep(),
                    outputChart.getName());
            if (!elementsWithLargeDataset.isEmpty()) {
                return RunConfigurationUtils.createLargeDatasetWarningMessage(elementsWithLargeDataset);
            }
        } else if (output instanceof DataSet) {
            if (((DataSet) output).getSamplesToKeep() >= 2000) {
                List<String> name = new ArrayList<>();
                name.add(output.getName());
                return RunConfigurationUtils.createLargeDatasetWarningMessage(name);
            }
        } else if (output instanceof OMResource) {
            OMResource currentOutput = (OMResource) output;
            if (RunConfigurationEditorUtils.resourcesAllowedToInputFilter.test(currentOutput)) {
                return Status.OK_STATUS;
            } else {
                return new Status(IStatus.ERROR, "com.miremex.core8", DialogMessages.elementsNotAllowedInRunConfiguration);
            }
        }

        return Status.OK_STATUS;
    }
}
