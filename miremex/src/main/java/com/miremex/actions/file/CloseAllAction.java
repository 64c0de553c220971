/*
 * Closes every model in the global workspace context through CloseAction's save-prompt path, so
 * dirty models are offered for saving first and a denied dialog leaves everything open.
 */
package com.miremex.actions.file;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.ui.ActionsMessages;

import org.eclipse.ui.IWorkbenchWindow;

public class CloseAllAction extends AbstractSimpleAction {
	
	/**
	 * This constructor sets no id, text or enablement; only the window constructor does.
	 */
	public CloseAllAction() {
		super();
	}
	
	public CloseAllAction(IWorkbenchWindow _window) {
		super(_window);
		
		initActions();
	}
	
	private void initActions() {		
		setId("com.miremex.actions.file.CloseAllAction");
		setText(ActionsMessages.closeAllText);
		setToolTipText(ActionsMessages.closeAllTooltip);
		
		modelsCountActionEnablement();
	}
	
	/**
	 * Runs the action
	 */
	public void run() {
		ActionUtilities.applyChanges();
		
		CloseAction.closeWithSavePrompt(MireMexWorkspace.getGlobalContext().getModels());
	}
}
