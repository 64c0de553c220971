/*
 * Lets the user choose between limiting the number of agents to a typed value and using the
 * default. The two radio buttons and the number field are tied to the owner's host values:
 * validated holds whether the default is used, and maxAgents holds the number. Listeners write
 * each change straight back to the host, and refresh pushes the host values back into the
 * controls.
 */
package com.miremex.ui;

import com.miremex.components.ComponentUtils;
import com.miremex.objectmodel.support.indication.ValidationUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Composite allowing user to set up maximum number of agents
 */
public class ValueInputComposite extends Composite {
    
    private Button enableButton;
    private Text valueText;
    private Button defaultButton;
    private ModelSettingsWizardPage owner;
    /**
     * Creates the checked number field and keeps track of its validation state, which isEditable
     * reads.
     */
    private ValidatedControls textFactory;

    public ValueInputComposite(final Composite parent, ModelSettingsWizardPage owner) {
        super(parent, SWT.NONE);
        this.owner = owner;
        this.textFactory = new ValidatedControls(true);
        layoutControls();
        refresh();
    }
    
    /**
     * Returns the inverse of the factory's validity, so true means the typed number currently
     * fails validation.
     */
    public boolean isEditable() {
        return !this.textFactory.isValid();
    }
    
    private void layoutControls() {
        Composite parent = this;
        
        // A true validated flag means the default option is in use, so the limit radio gets the
        // opposite selection.
        final Boolean isDefault = owner.getHost().validated.getValue();
        
        enableButton = new Button(parent, SWT.RADIO);
        enableButton.setText(DatabaseLabels.limitAgentsOption); 
        enableButton.setSelection(!isDefault);
        // Only the limit radio has a listener. Choosing the default radio clears the sibling
        // radio, and SWT then sends that radio a selection event with getSelection false.
        enableButton.addSelectionListener(selectionListener);
        
        this.valueText = textFactory.createText(parent, SWT.BORDER, "", new WidgetStatusProvider() { //$NON-NLS-1$
            @Override
            public IStatus validate(final Widget widget) {
                return ValidationUtils.validateNumber(ValueInputComposite.this.valueText.getText(), 0, false);
            }
        });
        // The text is filled before the modify listener is attached, so this first value is not
        // written back to the host and does not update the wizard buttons.
        valueText.setText( String.valueOf( owner.getHost().maxAgents.getValue() ) );
        valueText.addModifyListener(textListener);
        
        Label warning = new Label(parent, SWT.NONE);
        warning.setText(DatabaseLabels.valueSuffix);

        Label descriptionLabel = new Label(parent, SWT.NONE);
        descriptionLabel.setText(DatabaseLabels.maxAgentsDescription);
        
        Label explanationLabel = new Label(parent, SWT.NONE);
        explanationLabel.setText(DatabaseLabels.maxAgentsExplanation);
        
        defaultButton = new Button(parent, SWT.RADIO);
        defaultButton.setText(DatabaseLabels.useDefaultOption); 
        defaultButton.setSelection(isDefault);
          
        // -------------------------------------- 
        // Create form layout for this composite
        FormData parentFD = new FormData();
        parentFD.left = new FormAttachment(0);
        parentFD.right = new FormAttachment(100);
        parentFD.top = new FormAttachment(0);
        parentFD.bottom = new FormAttachment(100);
        // FormData spanning 0 to 100 percent on every side makes the composite fill its parent,
        // provided the parent uses a FormLayout.
        parent.setLayoutData(parentFD);
        // Set a FormLayout to be this control's layout manager.
        FormLayout fl = new FormLayout();
        fl.marginWidth = 20;
        fl.marginHeight = 20;
        parent.setLayout(fl);

        // -------------------------------------- 
        // Create form data for elements inside this composite
        // enableButton
        FormData enableButtonFormData = new FormData();
        enableButton.setLayoutData(enableButtonFormData);

        // value text
        FormData modelParametersDataFD = new FormData();
        // The number field is centred vertically on the limit radio, sits 10 pixels to its right
        // and is 70 pixels wide.
        modelParametersDataFD.top = new FormAttachment(enableButton, 0, SWT.CENTER);
        modelParametersDataFD.left = new FormAttachment(enableButton, 10);
        modelParametersDataFD.width = 70;
    
        valueText.setLayoutData(modelParametersDataFD);

        // Label
        FormData labelFD = new FormData();
        labelFD.top = new FormAttachment(enableButton, 0, SWT.CENTER);
        labelFD.left = new FormAttachment(valueText, 10);
        warning.setLayoutData(labelFD);
        
        // description
        FormData descriptionFD = new FormData();
        descriptionFD.top = new FormAttachment(enableButton, 20);
        // The description sits 20 pixels below the limit radio and is indented 15 pixels from its
        // left edge.
        descriptionFD.left = new FormAttachment(enableButton, 15, SWT.LEFT);
        descriptionLabel.setLayoutData(descriptionFD);

        // explanation
        FormData explanationFD = new FormData();
        explanationFD.top = new FormAttachment(descriptionLabel, 10);
        explanationFD.left = new FormAttachment(descriptionLabel, 0, SWT.LEFT);
        explanationLabel.setLayoutData(explanationFD);
        
        FormData useDefaultFd = new FormData();
        useDefaultFd.top = new FormAttachment(explanationLabel, 30);
        useDefaultFd.left = new FormAttachment(defaultButton, 0, SWT.LEFT);
        defaultButton.setLayoutData(useDefaultFd);
    }
    
    /**
     * Enables the number field only while the limit option is on, and stores the opposite in
     * validated. Example: checking the limit radio sets validated to false.
     */
    private SelectionListener selectionListener = new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            boolean checked = ((Button) event.widget).getSelection();
            valueText.setEnabled(checked);
            owner.getHost().validated.setValue(!checked);
        }
    };
    
    // sets user input to be max agents value for the owner component 
    private ModifyListener textListener = new ModifyListener() {
        @Override
        public void modifyText(ModifyEvent e) {
            // The buttons are updated first on every edit, even an empty or non-numeric one, so
            // the wizard re-reads the page state.
            owner.getWizard().getContainer().updateButtons();
            if (ComponentUtils.okToUse(e.widget)) {
                Text current = (Text) e.widget;
                // Empty text leaves maxAgents unchanged.
                if (current.getText() == null || current.getText().length() == 0) {
                    return;
                }
                try {
                    // Example: "250" stores 250. Input such as "25x", or a number beyond the int
                    // range, is ignored and the previous value stays.
                    Integer number = Integer.valueOf(current.getText());
                    owner.getHost().maxAgents.setValue(number);
                } catch (NumberFormatException ex) {
                    // IGNORE
                }
            }
        }
    };
    
    /**
     * The text is rewritten only when it differs, because setText fires the modify listener and
     * updates the buttons. When the limit option is active, the number gets focus and is selected
     * so that typing replaces it.
     */
    void refresh() {

        String newText = String.valueOf( owner.getHost().maxAgents.getValue() );
        if (!valueText.getText().equals(newText)) {
            valueText.setText(newText);
        }

        Boolean isDefault = owner.getHost().validated.getValue();
        enableButton.setSelection(!isDefault);
        if (!isDefault) {
            valueText.setFocus();
            valueText.selectAll();
        }
    }

}
