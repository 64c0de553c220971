/*
 * Wizard page that holds an ElementCreationComposite for naming a new element of the host
 * ModelComponent, and picks the next page from the host's source kind. Completion depends on the
 * composite's name check unless the host is set to use an existing class. Both refresh and onShow
 * ask the composite to update its controls.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ModelWizardPage3 extends NumberedWizardPage<ModelComponent> {
    private ElementCreationComposite wizardContent;

    public ModelWizardPage3(ModelComponent host) {
        super(host, "");
        setTitle(DatabaseLabels.elementCreationPageTitle);
    }

    @Override
    public void createControl(Composite parent) {
    	if (getHost().getOwnerClass() != null) {
            wizardContent = new ElementCreationComposite(parent, this);
        } else {
            wizardContent = new ElementCreationComposite(parent, this);
        }
        setControl(wizardContent);
    }

    @Override
    public void refresh() {
        super.refresh();
        wizardContent.refreshControls();
        wizardContent.focusPending = true;
    }

    @Override
    public boolean isValid() {
        // wizardContent is null until createControl runs, so the page reports invalid until its
        // control exists.
        if (wizardContent == null || !wizardContent.isNameValid()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isPageComplete() {
        // When useExistingClass is true the page is complete whatever the name; otherwise both
        // isValid and the base check must pass.
        if (!getHost().useExistingClass.getValue() && (!isValid() || !super.isPageComplete())) {
            return false;
        }
        return true;
    }

    @Override
    public IWizardPage getNextPage() {
        IWizard s = getWizard();
        boolean importDb = getHost().sourceKind.getValue() == SourceType2.DATABASE_TABLE;
        // Scans pages in wizard order: a database-table source returns the first
        // PopulationDatabasePage, other sources hand the first ValidatedWizardPage to
        // ModelImportHelper to choose; null when no such page is found.
        for (IWizardPage page : s.getPages()) {
            if (importDb) {
                if (page instanceof PopulationDatabasePage) {
                    return page;
                }
            } else {
                if (page instanceof ValidatedWizardPage) {
                    return ModelImportHelper.resolveNextPage(getHost(), page);
                }
            }
        }
        return null;
    }

    @Override
    public void dispose() {
        wizardContent.dispose();
        super.dispose();
    }

    @Override
    public void onShow() {
        // Guarded so a call made before createControl does nothing.
        if (wizardContent != null) {
            wizardContent.refreshControls();
        }
    }
}
