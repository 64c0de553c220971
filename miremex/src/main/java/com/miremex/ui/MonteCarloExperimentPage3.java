/*
 * Wizard page that shows a ParameterTableComposite and gives the owning wizard its count and
 * parameter-value pairs. Both getters read the composite, so createControl must have run before
 * they are called.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.javatuples.Pair;

public class MonteCarloExperimentPage3 extends WizardPage {
    private ParameterTableComposite parameterComposite;


    public MonteCarloExperimentPage3() {
        // Page name handed to WizardPage; a wizard can look the page up by this name.
        super("monte carlo experiment page2");
        setTitle(DatabaseLabels.monteCarloParametersTitle);
        setDescription(DatabaseLabels.monteCarloParametersDescription);
    }

    @Override
    public void createControl(Composite parent) {
        parameterComposite = new ParameterTableComposite(parent, SWT.NONE, this);
        setControl(parameterComposite);
    }

    public ParameterTableComposite getParameterComposite() {
        return parameterComposite;
    }

    /**
     * Returns the composite's count under the name getSeed.
     */
    public Integer getSeed() {
        return parameterComposite.getCount();
    }

    public List<Pair<OMParameter, ICodeValue>> getParameterPairs() {
        return parameterComposite.getParameterValues();
    }
}
