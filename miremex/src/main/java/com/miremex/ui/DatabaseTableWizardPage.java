/*
 * Wizard page whose control is an EmbeddedObjectPropertiesComposite; it rebuilds the property
 * widgets when shown or refreshed and bases completion on the host's settings.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

public class DatabaseTableWizardPage extends NumberedWizardPage<ModelComponent> {

    private EmbeddedObjectPropertiesComposite pageControl;

    public DatabaseTableWizardPage(ModelComponent delegate) {
        super(delegate, ""); //$NON-NLS-1$
        setTitle(DatabaseLabels.databaseTablePageTitle);
    }

    @Override
    public boolean isValid() {
        // An embedded object is required only when an existing class is used with a storage mode
        // other than DO_NOT_USE_DATABASE_TABLE; every other combination is valid.
        if ( getHost().useExistingClass.getValue() ) {
            if ( getHost().storageMode.getValue() != TableSourceOption.DO_NOT_USE_DATABASE_TABLE ) {
                return getHost().embeddedObject.getValue() != null;
            }
        }
        return true;
    }

    @Override
    public boolean isPageComplete() {
        return isValid();
    }

    @Override
    public void onShow() {
        if (pageControl != null) {
            pageControl.rebuildProperties();
        }
    }

    @Override
    public void createControl(Composite parent) {
        pageControl = new EmbeddedObjectPropertiesComposite(parent, this);
        setControl(pageControl);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Assumes createControl has already run, since pageControl is used here without the null
        // check that onShow and dispose make.
        pageControl.rebuildProperties();
    }

    @Override
    public void dispose() {
        super.dispose();
        if (pageControl != null) {
            pageControl.dispose();
        }
    }

    @Override
    public IWizardPage getNextPage() {
        // With an existing class, navigation goes to whatever follows the ModelSettingsWizardPage,
        // or to null if that page isn't found; otherwise ModelImportHelper picks the next page
        // starting from the ValidatedWizardPage.
        if ( getHost().useExistingClass.getValue() ) {
            IWizardPage p = super.getPage(ModelSettingsWizardPage.class);
            if (p == null) return null;
            return p.getNextPage();
        }
        IWizardPage p = super.getPage(ValidatedWizardPage.class);
        return ModelImportHelper.resolveNextPage(getHost(), p);
    }

}
