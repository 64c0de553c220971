package com.miremex.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;

/**
 * The last item of the Help menu: the workbench's About action, which shows the product's about
 * dialog.
 */
public class HelpWorkbenchAction extends Action implements IWorkbenchAction {

	private final IWorkbenchAction about;

	public HelpWorkbenchAction(IWorkbenchWindow window) {
		about = ActionFactory.ABOUT.create(window);
		setId(about.getId());
		setText(about.getText());
		setToolTipText(about.getToolTipText());
	}

	@Override
	public void run() {
		about.run();
	}

	@Override
	public void dispose() {
		about.dispose();
	}
}
