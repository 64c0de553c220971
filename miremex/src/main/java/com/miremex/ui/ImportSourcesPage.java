/*
 * A wizard page that lets the user pick database tables to import. The table list reports each
 * change of selection, which is stored on the shared controller, and the wizard then re-checks
 * whether Next/Finish may be enabled. The page blocks progress only in the import-tables mode when
 * no table has been chosen.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class ImportSourcesPage extends NumberedWizardPage<TableImportController> {

    private ImportTablesList tablesList;

    public ImportSourcesPage(TableImportController controller, String name) {
        super(controller, name);

        setTitle(DatabaseLabels.importSourcesTitle);
        setDescription(DatabaseLabels.importSourcesDescription);
    }

    @Override
    public boolean isValid() {
        // Valid in every other import mode; in IMPORT_TABLES mode it needs at least one table
        // setting. For example, an empty list in that mode returns false.
        if ((getHost().getImportMode() != TableWizardType.IMPORT_TABLES)
                || getHost().getTableSettings().size() != 0) {
            return true;
        }

        return false;
    }

    @Override
    public void onShow() {
        // do nothing
    }

    public void createControl(Composite parent) {
        // The callback stores the chosen list on the controller, then has the container refresh
        // its buttons so isPageComplete is asked again.
        tablesList = new ImportTablesList(parent, getHost().getDatabaseService(), (list) -> {
            getHost().setTableSettings(list);
            getWizard().getContainer().updateButtons();
        });
        setControl(tablesList);
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Back navigation goes to the TableSourceWizardPage instance found by its class, not to
        // whichever page was shown before.
        return getPage(TableSourceWizardPage.class);
    }

    @Override
    public void dispose() {
        super.dispose();
        tablesList.dispose();
    }

    @Override
    public boolean isPageComplete() {
        // Both the base completeness flag and the table-selection rule must hold.
        if (!super.isPageComplete()) {
            return false;
        }
        if (!isValid()) {
            return false;
        }
        return true;
    }
}
