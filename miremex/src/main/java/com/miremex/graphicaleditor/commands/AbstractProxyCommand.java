/*
 * Wraps another command and forwards execute, undo, redo and the name to it. After forwarding,
 * undo and redo also run the base selection epilogue.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;

/**
 * Base class for commands that delegate their functions to specified command.
 */
public class AbstractProxyCommand extends AbstractCommand implements ICombinableCommand
{
	/** Delegate command. */
	private ICommand command;
	
	public AbstractProxyCommand()
	{
		super(null);
	}
	
	public AbstractProxyCommand(OMAbstractContainerElement container, ICommand command) 
	{
		super(container);
		this.command = command;
	}
	
	@Override
	public void execute() 
	{
		command.execute();
	}
	
	@Override
	public void redo()
	{
		command.redo();
		super.redo();
	}
	
	@Override
	public void undo() 
	{
		command.undo();
		super.undo();
	}	

	@Override
	public String getCommandName() 
	{
		return command.getCommandName();
	}

	@Override
	public void combineWithCommand(ICommand command) 
	{
		// Replaces the wrapped command outright rather than merging any state.
		this.command = command;
	}

	@Override
	public boolean isCombinableWithCommand(ICommand command) {
		// Always false, so executeInStack never folds stack commands into a proxy.
		return false;
	}
}
