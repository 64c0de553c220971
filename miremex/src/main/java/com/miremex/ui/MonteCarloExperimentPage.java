/*
 * A wizard page whose body is an ItemGridComposite of experiment rows. Page completeness and the
 * resulting rows both come from that grid.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloExperimentPage extends WizardPage {
    private ItemGridComposite pageContent;

    public MonteCarloExperimentPage() {
        super("monte carlo experiment page4");
        this.setTitle(DatabaseLabels.monteCarloPageTitle);
        this.setDescription(DatabaseLabels.monteCarloPageDescription);
    }

    public void createControl(Composite parent) {
        // The grid receives this page, and createControl must run before isPageComplete or
        // getExperiments, which read pageContent.
        this.pageContent = new ItemGridComposite(parent, 0, this);
        this.setControl(pageContent);
    }

    @Override
    public boolean isPageComplete() {
        return pageContent.isComplete();
    }

    public TableEntry[] getExperiments() {
        return pageContent.getRows();
    }
}
