package com.miremex.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;

/**
 * A question with OK and Cancel and a toggle to remember the answer; open() returns the id of the
 * button pressed and getToggleState() whether the answer is to be remembered.
 */
public class ToggleConfirmDialog extends MessageDialogWithToggle {

	public ToggleConfirmDialog(Shell parentShell, String dialogTitle, String message) {
		super(parentShell, dialogTitle, null, message, QUESTION,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, "Remember my decision", false);
	}
}
