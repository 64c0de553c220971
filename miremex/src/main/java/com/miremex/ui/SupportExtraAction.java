package com.miremex.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Help menu item "Support" of the licensed editions: opens the support request of the window's
 * support services.
 */
public class SupportExtraAction extends Action implements ActionFactory.IWorkbenchAction {

	private final IAction supportServicesAction;

	public SupportExtraAction(IWorkbenchWindow window, IAction supportServicesAction) {
		this.supportServicesAction = supportServicesAction;
		setId("com.miremex.actions.SupportExtraAction"); //$NON-NLS-1$
		setText(ActionsMessages.supportLabel);
	}

	@Override
	public void run() {
		supportServicesAction.run();
	}

	@Override
	public void dispose() {
	}
}
