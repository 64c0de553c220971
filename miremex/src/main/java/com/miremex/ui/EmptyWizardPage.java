/*
 * Wizard page that only shows a status message panel and offers no way back to a previous page.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class EmptyWizardPage extends WizardPage
{
    private StatusMessagePanel messagePanel;
    
    public EmptyWizardPage()
    {
        super("");
        setTitle(DatabaseLabels.emptyPageTitle);
    }

    public void createControl(Composite parent)
    {
        messagePanel = new StatusMessagePanel(parent);
        setControl(messagePanel);
    }
        
    @Override
    public IWizardPage getPreviousPage()
    {
        return null;
    }
    
    @Override
    public void setErrorMessage(String errorMessage)
    {
        super.setErrorMessage(errorMessage);
        // A non-null error message switches the panel to its warning state and null switches it
        // back; createControl must have run first.
        messagePanel.setWarning(errorMessage != null);
    }
    
    public void showMessage(String message)
    {
        messagePanel.setMessage(message);
    }

}
