/*
 * Wraps another command so a callback runs after each execute, undo and redo, while the command
 * name is passed through unchanged.
 */
package com.miremex.views.database.editor.command;

import com.miremex.objectmodel.commands.IBasicCommand;

public class CommandDecorator implements IBasicCommand
{
	private final IBasicCommand command;
	private Runnable callback;

	public CommandDecorator(IBasicCommand command, Runnable callback)
	{
		this.command = command;
		this.callback = callback;
	}

	@Override
	public void execute()
	{
		// If the wrapped call throws, the callback is skipped.
		command.execute();
		callback.run();
	}

	@Override
	public void undo()
	{
		command.undo();
		callback.run();
	}

	@Override
	public void redo()
	{
		command.redo();
		callback.run();
	}

	@Override
	public String getCommandName()
	{
		return command.getCommandName();
	}
}
