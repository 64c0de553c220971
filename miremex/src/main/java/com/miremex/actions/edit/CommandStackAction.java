/*
 * Base for actions that follow whichever command stack is current. It starts on the workspace
 * stack, moves its stack listener each time CommandStackManager reports a switch, and calls
 * stackChanged after every swap.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.elements.MireMexWorkspace;

import org.eclipse.jface.action.Action;

public abstract class CommandStackAction extends Action implements ICommandStackSwitchedListener, ICommandStackListener {
	
	protected static final ImageManager im = ImageManager.getInstance( MireMexUIPlugin.getDefault().getBundle() );

	private ICommandStack<?> commandStack;

	public CommandStackAction() {
		commandStack = MireMexWorkspace.getCommandStack();
		
		// The field must be set first because commandStackSwitched removes the listener from
		// this.commandStack before replacing it.
		commandStackSwitched(commandStack);
		CommandStackManager.getInstance().addCommandStackSwitchedListener(stack -> {
			commandStackSwitched(stack);
		});
	}
	
	@Override
	public void commandStackSwitched(ICommandStack<?> commandStack) {
		this.commandStack.removeCommandStackListener(this);
		this.commandStack = commandStack;
		this.commandStack.addCommandStackListener(this);
		
		stackChanged();
	}

	public ICommandStack<?> getCommandStack() {
		return commandStack;
	}

}
