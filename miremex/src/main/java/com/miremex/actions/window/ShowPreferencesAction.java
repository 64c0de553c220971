package com.miremex.actions.window;

import com.miremex.ui.ActionsMessages;
import com.miremex.ui.AppPreferenceDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ShowPreferencesAction extends Action {
	public ShowPreferencesAction() {
		setId("com.miremex.actions.window.ShowPreferencesAction");
		setText(ActionsMessages.PREFERENCES);
		setToolTipText(ActionsMessages.PREFERENCES_TOOLTIP);
	}

	@Override
	public void run() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
        // These asserts run only with assertions enabled; otherwise a missing window or shell
        // reaches the next call as null.
        assert activeWindow != null;
        final Shell activeShell = activeWindow.getShell();
        assert activeShell != null;
        final AppPreferenceDialog appPreferenceDialog = new AppPreferenceDialog(activeShell);
		appPreferenceDialog.open();
	}
}
