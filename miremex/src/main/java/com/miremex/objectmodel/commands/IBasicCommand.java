package com.miremex.objectmodel.commands;

/**
 * An undoable edit: executed once, then undone and redone by the command stack.
 */
public interface IBasicCommand {
	void execute();

	void undo();

	void redo();

	/**
	 * @return the name shown in the Undo and Redo menu items
	 */
	String getCommandName();
}
