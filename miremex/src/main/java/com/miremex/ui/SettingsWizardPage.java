/*
 * Final page of a wizard over a CloudPublishModel, showing a ModelTagsPanel for the same settings.
 * isValid always accepts, but isPageComplete blocks Finish and shows a warning under one
 * combination of settings. getNextPage returns null, so no page follows.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class SettingsWizardPage extends WizardPage implements TypedWizardPage {
    private final CloudPublishModel settings;

    protected SettingsWizardPage(CloudPublishModel host) {
        super(DatabaseLabels.settingsPageTitle);
        settings = host;
        setTitle(DatabaseLabels.settingsPageTitle);
    }

    public void createControl(Composite parent) {
        setControl(new ModelTagsPanel(this, parent));
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onShow() {
    }

    public CloudPublishModel getSettings(){
    	return settings;
    }
    
    public boolean isPageComplete() {
    	// Blocks only when dependencyCheck and publishModel are both true and uploadErrors is
    	// empty; any false flag or a non-empty uploadErrors completes the page.
    	if (settings.dependencyCheck.getValue() && settings.publishModel.getValue() && settings.uploadErrors.getValue().isEmpty()){
    		this.setMessage(DatabaseLabels.settingsIncompleteWarning, IMessageProvider.WARNING);
    		return false;
    	}else{
    		// Clears the warning once the blocking combination no longer holds.
    		this.setMessage(null);
    	}
    	return true;
    }

    public IWizardPage getNextPage() {
        // Null means no next page, so the wizard ends here.
        return null;
    }

    @Override
    public WizardMarker getHost() {
        return getSettings();
    }
}
