/*
 * A numbered wizard step, hosted by a ModelComponent, that shows an ElementNameComposite3 form.
 * The page is complete only when the form is complete and the base class agrees. Next leads to
 * PopulationDatabasePage for a POPULATION agent type and to ModelTypePage otherwise. Back always
 * leads to ModelSetupPage.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ModelWizardPage2 extends NumberedWizardPage<ModelComponent> {
    private ElementNameComposite3 content;

    protected ModelWizardPage2(ModelComponent host) {
        super(host, "");
        setTitle(DatabaseLabels.modelWizardPageTitle);
    }

    public void createControl(Composite parent) {
        content = new ElementNameComposite3(parent, this);
        setControl(content);
    }

    public void refresh() {
        super.refresh();
        // content exists only after createControl, so refresh must not be called earlier.
        content.refresh();
    }

    @Override
    public boolean isValid() {
        return content.isComplete();
    }

    @Override
    public boolean isPageComplete() {
        // Validity is checked first; the base completeness check runs only for a complete form.
        if (!isValid() || !super.isPageComplete())
            return false;

        return true;
    }

    @Override
    public void onShow() {
    }

    public IWizardPage getNextPage() {
        // Read on each call, so changing the agent type earlier in the wizard reroutes Next.
        if (getHost().agentType.getValue() == ModelType.POPULATION) {
            return super.getPage(PopulationDatabasePage.class);
        } else {
            return super.getPage(ModelTypePage.class);
        }
    }

    @Override
    public IWizardPage getPreviousPage() {
        return super.getPage(ModelSetupPage.class);
    }

    public void dispose() {
        content.dispose();
        super.dispose();
    }

}
