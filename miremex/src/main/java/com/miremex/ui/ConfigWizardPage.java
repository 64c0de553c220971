/*
 * Wizard page that wraps a FileChooserComposite and passes it this page, so the chosen path
 * decides whether Next is enabled; refreshButtons makes the wizard container ask canFlipToNextPage
 * again.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class ConfigWizardPage extends WizardPage {
	private FileChooserComposite panel;
	
	protected ConfigWizardPage() {
		super("");
		setTitle(DialogMessages.configPageTitle);
	}
	
    public void createControl(Composite parent) {
        panel = new FileChooserComposite(parent, this);

        setControl(panel);
    }

    @Override
    public boolean canFlipToNextPage() {
    	return panel.hasPath();
    }
    
    public String getSelectedValue() {
    	return panel.getPath();
    }
    
    public void refreshButtons() {
    	getContainer().updateButtons();
    }
}
