package com.miremex.objectmodel.commands;

/**
 * Told by a command stack when a command starts and ends executing (or being undone, redone) and
 * when the content of the stack has changed.
 */
public interface ICommandStackListener {
	void startExecution();

	void endExecution();

	void stackChanged();
}
