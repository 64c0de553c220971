/*
 * Shows a titled alert with a text message and OK/Cancel buttons, parented to the shell active
 * when it is constructed. The button bar is laid out so the buttons sit after a stretching blank
 * label, and OK starts with focus as the default button.
 */
package com.miremex.actions.convert;

import com.miremex.ui.ActionsMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConvertGISSpaceAlertDialog extends Dialog {

    private Button okButton;
    private Button cancelButton;
    private int buttonCount;

    public ConvertGISSpaceAlertDialog() {
        // Display.getCurrent() returns null off the UI thread, so this must be constructed on the
        // UI thread.
        super(Display.getCurrent().getActiveShell());
    }

    /**
     * The blank label fills the spare width and pushes the buttons to the right. numColumns is
     * raised by one for the label, because JFace's createButton adds a column for each button
     * itself.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label l = new Label(parent, SWT.NULL);
        l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridLayout layout = (GridLayout) parent.getLayout();
        ++layout.numColumns;
        // With unequal columns, the filler column can grow while the button columns stay at their
        // preferred width.
        layout.makeColumnsEqualWidth = false;

        // Passing true makes OK the default button, so pressing Enter confirms the dialog.
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        cancelButton =  createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

        okButton.setFocus();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(ActionsMessages.convertGisSpaceAlertTitle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        Label l = new Label(composite, SWT.NULL);
        l.setText(ActionsMessages.convertGisSpaceAlertMessage);

        return parent;
    }
}
