package com.miremex.objectmodel.commands;

import java.util.function.Predicate;

/**
 * The undo and redo history of executed commands.
 *
 * @param <T> the type of commands it holds
 */
public interface ICommandStack<T extends IBasicCommand> {
	void execute(T command);

	boolean canUndo();

	boolean canRedo();

	void undo();

	void redo();

	T getUndoCommand();

	T getRedoCommand();

	void addCommandStackListener(ICommandStackListener listener);

	void removeCommandStackListener(ICommandStackListener listener);

	/**
	 * Drops the commands that the predicate accepts from the undo and the redo history.
	 */
	void clearStack(Predicate<T> predicate);
}
