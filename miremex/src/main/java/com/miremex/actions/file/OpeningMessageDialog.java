/*
 * OK/Cancel question dialog with an extra checkbox asking whether to save changes. The checkbox
 * starts ticked, its listener copies each toggle into a field, and saveChanges reads that field
 * after open returns.
 */
package com.miremex.actions.file;

import com.miremex.ui.ActionsMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class OpeningMessageDialog extends MessageDialog
{
    public static final String SAVE_CHANGES = ActionsMessages.saveChangesLabel;

    /**
     * Kept in a field rather than read from the checkbox, so the choice is still available after
     * the dialog and its widgets are closed.
     */
    private boolean saveChangesChecked = true;

    public OpeningMessageDialog(Shell parentShell, String dialogTitle, String dialogMessage)
    {
        super(parentShell, dialogTitle, null, // accept the default window icon
                dialogMessage, MessageDialog.QUESTION, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
    }

    protected Control createCustomArea(Composite parent)
    {
        Button checkBox = new Button(parent, SWT.CHECK);
        checkBox.setText(SAVE_CHANGES);
        checkBox.setSelection(saveChangesChecked);
        checkBox.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                saveChangesChecked = ((Button)e.widget).getSelection();
            }
        });
        return checkBox;
    }

    public boolean saveChanges()
    {
        return saveChangesChecked;
    }
}
