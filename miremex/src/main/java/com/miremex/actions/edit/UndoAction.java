/*
 * Undoes the latest command of the stack that CommandStackAction supplies. stackChanged refreshes
 * the enabled state and the label from that stack, and the execution hooks do nothing.
 */
package com.miremex.actions.edit;

import com.miremex.objectmodel.commands.IBasicCommand;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Undoes the last command of the current command stack; its text names that command.
 */
public class UndoAction extends CommandStackAction {

	private static final String TEXT = "Undo";

	public UndoAction() {
		setId(ActionFactory.UNDO.getId());
		setActionDefinitionId(CommandConstants.UNDO_COMMAND);
	}

	@Override
	public void run() {
		if (getCommandStack().canUndo()) {
			getCommandStack().undo();
		}
	}

	@Override
	public void stackChanged() {
		IBasicCommand command = getCommandStack().canUndo() ? getCommandStack().getUndoCommand() : null;
		setEnabled(command != null);
		// The label falls back to plain Undo when nothing can be undone or the command has no
		// name; a command named X gives "Undo X".
		setText(command == null || command.getCommandName() == null ? TEXT : TEXT + " " + command.getCommandName());
	}

	@Override
	public void startExecution() {
	}

	@Override
	public void endExecution() {
	}
}
