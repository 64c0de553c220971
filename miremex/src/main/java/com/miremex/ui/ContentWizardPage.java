package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page hosting a {@link NumberLabel}.
 */
public class ContentWizardPage extends WizardPage {

    /**
     * The page name passed to WizardPage is empty; only the title is set.
     */
    public ContentWizardPage() {
        super("");
        setTitle(DatabaseLabels.contentPageTitle);
    }

    private NumberLabel contentControl;

    public void createControl(Composite parent) {
        contentControl = new NumberLabel(parent);
        setControl(contentControl);
    }

    /**
     * Returns <b>true</b> always regardless of the state of the page.
     */
    @Override
    public boolean canFlipToNextPage() {
        return true;
    }

    public void setCategory(int category) {
        // Valid only after createControl has run; before that contentControl is null.
        contentControl.setValue(category);
    }

}
