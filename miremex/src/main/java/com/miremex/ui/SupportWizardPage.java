/*
 * Wizard page that shows only help text, in a label filling the page, with a workbench help
 * context attached to its container. setHelpText swaps the text and resetHelpText restores the
 * default; both need createControl to have created the label first. The page always counts as
 * complete, and while it is marked as the first page it offers no previous page.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class SupportWizardPage extends WizardPage {

    private static final String DEFAULT_HELP_TEXT = UiMessages.kek + "\n" + UiMessages.cek;

    private Label helpLabel;
    private boolean firstPage = true;

    protected SupportWizardPage() {
        super(UiMessages.kkd);
        setTitle(UiMessages.cm);
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(1, true));
        PlatformUI.getWorkbench().getHelpSystem()
              .setHelp(container, "com.miremex.core.MireMexSupport");

        helpLabel = new Label(container, SWT.NONE);
        helpLabel.setText(DEFAULT_HELP_TEXT);
        GridData labelLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        helpLabel.setLayoutData(labelLayoutData);

        setControl(container);
    }

    /**
     * Sets the help text of the page
     */
    public void setHelpText(String text) {
        helpLabel.setText(text);
    }

    /**
     * Resets help text to the initial value
     */
    public void resetHelpText() {
        helpLabel.setText(DEFAULT_HELP_TEXT);
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Returning null disables Back, so a page marked first cannot lead back to its
        // predecessor.
        return firstPage ? null : super.getPreviousPage();
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public void setFirstPage(boolean firstPage) {
        this.firstPage = firstPage;
    }

    @Override
    public boolean isPageComplete() {
        return true;
    }
}
