/*
 * Wizard page for cloud publishing whose message reflects the model's statuses and whose control
 * is a cloud login composite. Whether the page is complete, and which page comes next, depend on
 * the model's dependency check, project name and chosen project. setVisible refreshes the login
 * composite, so createControl must have run before the page is shown.
 */
package com.miremex.ui;

import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class StatusWizardPage extends WizardPage implements TypedWizardPage{

    private final CloudPublishModel model;
    private CloudLoginComposite popup;

    StatusWizardPage(CloudPublishModel model) {
        super(DialogMessages.STATUS_PAGE_TITLE);
        this.model = model;
        this.setTitle(DialogMessages.STATUS_PAGE_TITLE);
        // The message reflects the statuses at construction; updateMessage must be called again to
        // pick up later changes.
        updateMessage();
    }

    public void updateMessage() {
        if(!model.getStatuses().isEmpty()){
            // Only the first error is shown. Without errors, every message is joined at warning
            // level; for example, "A" and "B" become "A\nB".
            Optional<IStatus> errorStatus = model.getStatuses().stream().filter(status -> status.getSeverity() == IStatus.ERROR).findFirst();
            if (errorStatus.isPresent())
                setMessage(errorStatus.get().getMessage(),IMessageProvider.ERROR);
            else {
                StringBuffer errorMsg = new StringBuffer();
                model.getStatuses().forEach(s -> errorMsg.append((errorMsg.length() == 0 ? "" : "\n") + s.getMessage()));
                setMessage(errorMsg.toString(), IMessageProvider.WARNING);
            }

        }
        else
            setMessage("");
    }

    public CloudPublishModel getModel() {
        return this.model;
    }

    @Override
    public void createControl(Composite parent) {
        popup = new CloudLoginComposite(this,parent);
        setControl(popup);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void refresh() { }

    @Override
    public void onShow() {    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Needs the composite from createControl, and it runs on both show and hide.
        popup.refreshPublishState();
    }

    @Override
    public IWizardPage getNextPage() {
        // There is no next page unless the dependency check passed and publishing was chosen; in
        // that case the settings page follows.
        if(!model.dependencyCheck.getValue() || !getModel().publishModel.getValue()) return null;
        return getPageByClass(SettingsWizardPage.class);
    }

    @Override
    public boolean isPageComplete() {
        if (getModel().getStatuses().stream().anyMatch(status -> status.getSeverity() == IStatus.ERROR))
            return false;
        // Any error status blocks completion. Otherwise the page is complete with a passed
        // dependency check and a non-blank project name, or with a chosen projectDto even if the
        // check failed.
        return (getModel().dependencyCheck.getValue() && getModel().projectName.getValue() != null && !getModel().projectName.getValue().trim().isEmpty()) || getModel().projectDto.getValue() != null;
    }

    @Override
    public WizardMarker getHost() {
        return this.getModel();
    }
}
