/*
 * First page of a wizard, offering two large buttons that record a yes/no choice in the shared
 * RouteProviderModel and advance straight away. The first button sets the model's enabled value to
 * true and the second sets it to false, each before calling UiUtils.goToNextPage. getNextPage then
 * reads that value to return the first RouteSettingsPage or the first LibraryNamePage2 among the
 * wizard's pages. isPageComplete always returns false, so the buttons' own handlers are the way
 * forward from this page.
 */
package com.miremex.ui;

import com.miremex.components.button.ICButtonSelectionListener;
import com.miremex.components.button.WizardButton;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class CreateOrUseExistingPage  extends WizardPage implements TypedWizardPage {
    private RouteProviderModel model;
    private Composite container;

    private WizardButton createNewButton;
    private WizardButton useExistingButton;

    private SelectionListener buttonListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            model.enabled.setValue(e.widget == createNewButton);
        }
    };

    /**
     * The model is kept by reference, so the choice made here is visible to every other page
     * holding the same model.
     */
    protected CreateOrUseExistingPage(RouteProviderModel model) {
        super(Labels.amn);
        this.model = model;
        this.setTitle(DialogMessages.mdg);
    }

    @Override
    public void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(new FormLayout());

        createNewButton = new WizardButton(container, DialogMessages.djf, "", "", "graphhopper_wizard/create_new");
        createNewButton.addCButtonSelectionListener(new ICButtonSelectionListener() {
            @Override
            public void cButtonSelected() {
                // The value must be written before goToNextPage, because getNextPage decides the
                // destination from it.
                getWizardModel().enabled.setValue(true);
                UiUtils.goToNextPage(CreateOrUseExistingPage.this);
            }
        });
        useExistingButton = new WizardButton(container, DialogMessages.lff, "", "", "graphhopper_wizard/use_existing");
        useExistingButton.addCButtonSelectionListener(new ICButtonSelectionListener() {
            @Override
            public void cButtonSelected() {
                getWizardModel().enabled.setValue(false);
                UiUtils.goToNextPage(CreateOrUseExistingPage.this);
            }
        });
        // Both buttons sit 10 pixels from the top; the first is 60 pixels from the left edge and
        // the second 60 pixels to the right of the first.
        FormData formData = new FormData();
        formData.top = new FormAttachment(0, 10);
        formData.left = new FormAttachment(0, 60);
        createNewButton.setLayoutData(formData);

        formData = new FormData();
        formData.top = new FormAttachment(0, 10);
        formData.left = new FormAttachment(createNewButton, 60);
        useExistingButton.setLayoutData(formData);

        setControl(container);
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void refresh() {

    }

    public RouteProviderModel getWizardModel() {
         return model;
    }

    @Override
    public void onShow() {

    }

    @Override
    public IWizardPage getNextPage() {
        // For example, after the second button is pressed enabled is false, so the loop below
        // returns the first LibraryNamePage2 found in the wizard's page order.
        if(model.enabled.getValue()) {
            for (IWizardPage page : getWizard().getPages()) {
                if(page instanceof RouteSettingsPage) {
                    return page;
                }
            }
        } else {
            for (IWizardPage page : getWizard().getPages()) {
                if(page instanceof LibraryNamePage2) {
                    return page;
                }
            }
        }
        // Null is returned when no page of the chosen type was added to the wizard, which means
        // there is no next page.
        return null;
    }

    @Override
    public boolean isPageComplete() {
        // Always false, so completeness never enables the standard Next or Finish buttons for this
        // page.
        return false;
    }

    @Override
    public WizardMarker getHost() {
        // The wizard model acts as the host for this page.
        return getWizardModel();
    }
}
