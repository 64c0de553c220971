package com.miremex.actions.edit;

import com.miremex.objectmodel.commands.ICommandStack;

/**
 * Told when another command stack becomes the one the edit actions work on (the active editor's
 * own stack, or the workspace's).
 */
@FunctionalInterface
public interface ICommandStackSwitchedListener {
	void commandStackSwitched(ICommandStack<?> commandStack);
}
