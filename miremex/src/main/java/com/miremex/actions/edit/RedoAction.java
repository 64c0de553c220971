/*
 * Redoes the most recently undone command of the stack that CommandStackAction supplies.
 * stackChanged refreshes the enabled state and the label from that stack, and the execution hooks
 * do nothing.
 */
package com.miremex.actions.edit;

import com.miremex.objectmodel.commands.IBasicCommand;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Redoes the last undone command of the current command stack; its text names that command.
 */
public class RedoAction extends CommandStackAction {

	private static final String TEXT = "Redo";

	public RedoAction() {
		setId(ActionFactory.REDO.getId());
		setActionDefinitionId(CommandConstants.REDO_COMMAND);
	}

	@Override
	public void run() {
		if (getCommandStack().canRedo()) {
			getCommandStack().redo();
		}
	}

	@Override
	public void stackChanged() {
		IBasicCommand command = getCommandStack().canRedo() ? getCommandStack().getRedoCommand() : null;
		setEnabled(command != null);
		// The label falls back to plain Redo when nothing can be redone or the command has no
		// name; a command named X gives "Redo X".
		setText(command == null || command.getCommandName() == null ? TEXT : TEXT + " " + command.getCommandName());
	}

	@Override
	public void startExecution() {
	}

	@Override
	public void endExecution() {
	}
}
