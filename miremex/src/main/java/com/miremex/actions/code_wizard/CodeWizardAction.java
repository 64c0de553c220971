package com.miremex.actions.code_wizard;

import com.miremex.actions.CodeFieldInsertAction;
import com.miremex.ui.ActionsMessages;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tool bar action that writes a random distribution call with the code wizard into the code field
 * that had the focus last.
 */
public class CodeWizardAction extends CodeFieldInsertAction {

	public CodeWizardAction(IWorkbenchWindow window) {
		super(window, "com.miremex.actions.CodeWizardAction", ActionsMessages.codeWizardTooltip); //$NON-NLS-1$
	}

	@Override
	public void run() {
		CodeWizardDialog dialog = new CodeWizardDialog(new RandomDistributionEntitiesProvider(model));
		if (dialog.open() == Window.OK) {
			insert(dialog.getResultString());
		}
	}
}
