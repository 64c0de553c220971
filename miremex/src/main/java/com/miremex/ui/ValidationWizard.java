/*
 * Runs a two-page cloud publishing wizard, status then settings, over one CloudPublishModel built
 * from the model and status list. Both pages share that object, and finishing asks every page to
 * refresh so the caller can read the result through getWizardData.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMModel;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * Cloud wizard with a status page and a settings page.
 */
public class ValidationWizard extends Wizard {
    private CloudPublishModel wizardData;

    private StatusWizardPage firstPage;
    private SettingsWizardPage secondPage;

    /**
     * Creates a new instance of {@link ValidationWizard}.
     *
     * @param omModel model
     * @param list list of status
     */
    public ValidationWizard(OMModel omModel, List<IStatus> list) {
        wizardData = new CloudPublishModel(omModel, list);

        setWindowTitle(Labels.cloudWizardTitle);
        setBanner();
    }

    @Override
    public void addPages() {
        firstPage = new StatusWizardPage(wizardData);
        addPage(firstPage);

        secondPage = new SettingsWizardPage(wizardData);
        addPage(secondPage);
    }

    @Override
    public boolean performFinish() {
        // Every page is cast to TypedWizardPage, so any page added must be of that type.
        for (IWizardPage page : getPages()) {
            ((TypedWizardPage) page).refresh();
        }

        return true;
    }

    public CloudPublishModel getWizardData() {
        return wizardData;
    }

    private void setBanner() {
        // The banner image is looked up in the UI plugin's bundle.
        setDefaultPageImageDescriptor(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle())
                .findImage("/icons/wizban/cloud_wizban.png"));
    }
}
