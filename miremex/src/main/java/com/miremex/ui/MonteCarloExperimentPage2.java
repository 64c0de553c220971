/*
 * Wizard page wrapping a ParameterGridEditor: the editor's validity decides whether Next is
 * enabled, its completeness decides whether the page is complete, and getSelectedElements returns
 * the editor's parameters.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloExperimentPage2 extends WizardPage
{

    private ParameterGridEditor experimentPanel;

    public MonteCarloExperimentPage2()
    {
        super("monte carlo experiment page3");//$NON-NLS-1$
    }
    
    public void createControl(Composite parent)
    {
        // The title and description are set only once the editor exists, and every other method
        // needs createControl to have run.
        experimentPanel = new ParameterGridEditor(parent, SWT.NONE, this);
        setControl(experimentPanel);

        setTitle(DatabaseLabels.monteCarloPageTitle);
        setDescription(DatabaseLabels.monteCarloPageDescription);
    }

    @Override
    public boolean canFlipToNextPage()
    {
        return experimentPanel.isValid();
    }

    @Override
    public boolean isPageComplete()
    {
        return experimentPanel.isPageComplete();
    }

    public ExperimentVariable[] getSelectedElements()
    {
        return experimentPanel.getParameters();
    }

}
