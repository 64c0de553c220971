package com.miremex.actions.file;

import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DialogMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Warns that saving a model written in an older file format converts it to the current format.
 * OK (0) saves, Cancel skips the model. The user may turn the warning off.
 */
public class ALPSaveAlertDialog extends Dialog {

    private static final String DO_NOT_SHOW_PREFERENCE = "MireMex.DoNotShowALPSaveAlertDialog";

    private final String modelName;

    private Button doNotShowButton;

    public ALPSaveAlertDialog(String modelName) {
        super(PlatformUI.getWorkbench().getDisplay().getActiveShell());
        this.modelName = modelName;
    }

    /**
     * Tells whether the warning is on. Callers check this before opening the dialog.
     */
    public boolean isActive() {
        return !MireMexPreferences.getPreferenceStore().getBoolean(DO_NOT_SHOW_PREFERENCE);
    }

    @Override
    protected void okPressed() {
        MireMexPreferences.getPreferenceStore().setValue(DO_NOT_SHOW_PREFERENCE, doNotShowButton.getSelection());
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(DialogMessages.alpSaveAlertTitle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.WRAP).setText(String.format(DialogMessages.alpSaveAlertMessage, modelName));
        doNotShowButton = new Button(area, SWT.CHECK);
        doNotShowButton.setText(DialogMessages.doNotShowAgain);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
}
