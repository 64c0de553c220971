/*
 * Wizard page whose content and state all live in a CalibrationComposite built in createControl;
 * completion, parameter items, definitions and the parameter-value map are read straight from that
 * composite. The composite field stays null until createControl runs, so the getters and
 * isPageComplete need the control created first.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CalibrationExperimentPage extends WizardPage
{
    private CalibrationComposite chooser;

    public CalibrationExperimentPage()
    {
        super("calibration experiment page2");

        setTitle(DialogMessages.alk);
        setDescription(DialogMessages.ni);
    }

    public void createControl(Composite parent)
    {
        this.chooser = new CalibrationComposite(parent, SWT.NONE, this);
        setControl(chooser);
    }

    public CalibrationComposite getChooser()
    {
        return chooser;
    }

    /**
     * The wizard checks this to enable its buttons. It asks the composite on each call, so edits
     * in the composite take effect without a cached flag.
     */
    @Override
    public boolean isPageComplete()
    {
        return chooser.isComplete();
    }

    public CalibrationComposite.ParamItem[] getParamItems()
    {
        return chooser.getParamItems();
    }

    public List<ParamDefinition> getParameters()
    {
        return chooser.getParameters();
    }

    public Map<OMParameter, OMOptimizationExperimentParamValue> getParamValues()
    {
        return chooser.getParamValues();
    }
}
