package com.miremex.actions.file;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.ActionUtilities;
import com.miremex.ui.ActionsMessages;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * An action that applies pending changes and closes the workbench window.
 *  
 */
public class ExitAction extends AbstractSimpleAction
{
	/**
	 * Creates a new ExitAction instance.
	 */
	public ExitAction()
	{
		super();
	}
	
	/**
	 * Creates a new ExitAction instance.
	 * 
	 * @param _window the workbench window associated with this action
	 */
	public ExitAction(IWorkbenchWindow _window)
	{
		super(_window);
		setId("com.miremex.actions.file.ExitAction");
		setText(ActionsMessages.exitLabel);
		setToolTipText(ActionsMessages.exitLabel);
		// Binds the action to this command id, so key bindings for the command trigger it.
		setActionDefinitionId("com.miremex.commands.ExitCommand");
	}

	/*
	 * @see IAction#run()
	 */
	public void run()
	{
		// Pending edits are applied before the window closes, the same order the close actions
		// use.
		ActionUtilities.applyChanges();
		window.close();
	}
}
