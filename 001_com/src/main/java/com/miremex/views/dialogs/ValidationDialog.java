package com.miremex.views.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog with a title in its shell; the subclasses build its area and buttons.
 */
public class ValidationDialog extends Dialog {

	private final String title;

	public ValidationDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}
}
