/*
 * Widening finishPressed from protected to public lets code outside the dialog run the normal
 * finish step; the behaviour stays that of the base WizardDialog.
 */
package com.miremex.ui;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Custom wizard dialog that exposes the finishPressed handler.
 */
public class ElementWizardDialog extends WizardDialog {

	public ElementWizardDialog(Shell shell, IWizard newWizard) {
		super(shell, newWizard);
	}

	@Override
	public void finishPressed() {
		super.finishPressed();
	}
}
