/*
 * Information dialog shown when a model's database connection times out, with a default Connect
 * button at index 0 and a Cancel button. Its custom area, arranged with a FormLayout, holds a
 * spinner seeded from the stored timeout preference and a checkbox bound to the "set as default"
 * preference. The spinner keeps timeoutSeconds up to date, and pressing Connect writes that value
 * back to the preference store before the dialog closes.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class ConnectionTimeoutDialog extends MessageDialog {
    private int timeoutSeconds;

    public ConnectionTimeoutDialog(String modelName) {
        super(Display.getDefault().getActiveShell(), DatabaseLabels.connectionTimeoutTitle, null,
                String.format("Can not connect to the model \"%s\" database. Connection timed out.\nIncrease connection timeout and try again.", modelName),
                MessageDialog.INFORMATION, new String[]{"Connect", "Cancel"}, 0);
    }


    @Override
    protected Control createCustomArea(Composite parent) {

        Composite area =new Composite(parent,SWT.NONE);
        FormLayout layout = new FormLayout();
        area.setLayout(layout);
        area.setLayoutData(new GridData(GridData.FILL_BOTH));
        Label timeoutLabel = new Label(area,SWT.NONE);
        timeoutLabel.setText(DatabaseLabels.connectionTimeoutLabel);

        IPreferenceStore store = MireMexPreferences.getPreferenceStore();

        Spinner spinner = createTimeoutSpinner(area,store);
        Button useDefaultCheckbox = createDefaultCheckbox(area,store);

        FormData timeoutLabelLayoutData = new FormData();
        // The label is centred vertically on the spinner and the spinner sits just right of it, so
        // the two form one row; the checkbox goes 10 pixels below, lined up with the label's left
        // edge.
        timeoutLabelLayoutData.top = new FormAttachment(spinner,0,SWT.CENTER);
        timeoutLabelLayoutData.left =new FormAttachment(0,10);
        timeoutLabel.setLayoutData(timeoutLabelLayoutData);

        FormData spinnerLayoutData= new FormData();
        spinnerLayoutData.top = new FormAttachment(0,10);
        spinnerLayoutData.left = new FormAttachment(timeoutLabel,2);
        spinner.setLayoutData(spinnerLayoutData);

        FormData labelLayoutData= new FormData();
        labelLayoutData.top = new FormAttachment(spinner,10);
        labelLayoutData.left = new FormAttachment(timeoutLabel,0, SWT.LEFT);
        useDefaultCheckbox.setLayoutData(labelLayoutData);
        return area;
    }

    private Spinner createTimeoutSpinner(Composite parent, IPreferenceStore store) {
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        // The spinner clamps the stored value to the range 1 to Integer.MAX_VALUE, so the field is
        // read back from the spinner afterwards; for example, a stored 0 (the store's default for
        // an unset int) becomes 1.
        timeoutSeconds = store.getInt("MireMex.DatabaseConnectionTimeout");
        spinner.setMinimum(1);
        spinner.setMaximum(Integer.MAX_VALUE);
        spinner.setSelection(timeoutSeconds);
        timeoutSeconds = spinner.getSelection();
        spinner.addModifyListener(e -> timeoutSeconds = spinner.getSelection());
        return spinner;
    }

    private Button createDefaultCheckbox(Composite parent, IPreferenceStore store) {
        Button checkbox = new Button(parent,SWT.CHECK);
        checkbox.setSelection(store.getBoolean("MireMex.SetAsDefaultDatabaseConnectionTimeout"));
        checkbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                // This preference is written immediately on each toggle, whichever button later
                // closes the dialog.
                store.setValue("MireMex.SetAsDefaultDatabaseConnectionTimeout",checkbox.getSelection());
            }
        });

        checkbox.setText(DatabaseLabels.setAsDefaultTimeoutLabel);

        return checkbox;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Only Connect (button 0) saves the timeout; Cancel leaves the stored value unchanged.
        if (buttonId == 0 ) {
            IPreferenceStore store = MireMexPreferences.getPreferenceStore();
            store.setValue("MireMex.DatabaseConnectionTimeout",timeoutSeconds);
        }
        super.buttonPressed(buttonId);
    }


}
