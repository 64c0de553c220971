/*
 * Two-page wizard over a shared TableImportController, starting in empty-table mode. Finishing
 * refreshes every page, and each page must implement TypedWizardPage for the cast to succeed. The
 * next page after the source page is decided by that page itself.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class TableImportWizard extends Wizard {
    private TableImportController model;

    public TableImportWizard(TableImportController model) {
        super();
        this.model = model;
        this.model.setImportMode(TableWizardType.EMPTY_TABLE);
    }

    @Override
    public boolean performFinish() {
        for (IWizardPage page : getPages()) {
            TypedWizardPage typedPage = (TypedWizardPage) page;
            typedPage.refresh();
        }
        return true;
    }

    @Override
    public void addPages() {
        addPage(new TableSourceWizardPage(model, "Choose table creation option"));
        addPage(new ImportSourcesPage(model, "Import table(s)"));
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page instanceof TableSourceWizardPage) {
            // The source page chooses its own successor; other pages follow the wizard's default
            // order.
            return page.getNextPage();
        }
        return super.getNextPage(page);
    }
}
