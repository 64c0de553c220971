package com.miremex.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells that the support period of the licence has ended and offers to purchase support; the
 * workbench advisor reads the user's choice once the dialog is closed.
 */
public class SupportExpiredDialog extends MessageDialog {

	public enum Choice {
		PURCHASE, CANCEL, CLOSED
	}

	public SupportExpiredDialog(Shell parentShell) {
		super(parentShell, LicenseMessages.supportExpiredText, null, ErrorMessages2.supportExpired, WARNING,
				new String[] { ActionsMessages.purchaseSupportActionText, IDialogConstants.CANCEL_LABEL }, 0);
	}

	/**
	 * @return the button the dialog was closed with, or CLOSED when it was closed otherwise
	 */
	public Choice getChoice() {
		switch (getReturnCode()) {
		case 0:
			return Choice.PURCHASE;
		case 1:
			return Choice.CANCEL;
		default:
			return Choice.CLOSED;
		}
	}
}
