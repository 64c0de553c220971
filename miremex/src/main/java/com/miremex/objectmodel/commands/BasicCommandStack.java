/*
 * Keeps executed commands on an undo stack and undone commands on a redo stack, and tracks unsaved
 * changes through cleanIndex, the undo-stack size counted as clean. execute clears the redo stack,
 * runs the command, trims the oldest entries to the undo limit and pushes the command. undo and
 * redo move the top command between the stacks. Listeners are told of start, end and stack change
 * around each operation.
 */
package com.miremex.objectmodel.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.function.Predicate;

/**
 * Class which describes basic <code>ICommandStack</code>
 **/
public class BasicCommandStack<T extends IBasicCommand> implements ICommandStack<T> {

	private Stack<T> redoStack;
	private Stack<T> undoStack;
	private transient List<ICommandStackListener> listeners;
	/**
	 * Defaults to 20; zero or less disables trimming.
	 */
	private int undoLimit = 20;
	private int cleanIndex = 0;

	/** 
	 * Constructs an initially empty command stack
	 */
	public BasicCommandStack() {
		redoStack = new Stack<>();
		undoStack = new Stack<>();

		listeners = new ArrayList<>();
	}

	@Override
	public synchronized boolean canRedo() {
		return !redoStack.isEmpty();
	}

	@Override
	public synchronized boolean canUndo() {
		return !undoStack.isEmpty();
	}

	@Override
	public void execute(final T cmd) {
		try {
			notifyStartExecution();

			clearRedoStack();
			cmd.execute();
			// With limit 20 and 20 commands stored, one oldest command is dropped before the push,
			// leaving 20. Each drop moves the clean point one place down; once it passes 0 it
			// reaches -1, which never equals a size, so the stack stays dirty.
			if(getUndoLimit() > 0){
				while(undoStack.size() >= getUndoLimit()){
					undoStack.remove(0);
					if(cleanIndex > -1){
						cleanIndex--;
					}
				}
			}
			//the clean state was in the discarded redo history and can no longer be reached
			if(cleanIndex > undoStack.size()){
				cleanIndex = -1;
			}

			undoStack.push(cmd);
		} finally {
			notifyEndExecution();
			notifyStackChanged();
		}

	}

	public int getUndoLimit(){
		return undoLimit;
	}

	public synchronized void flush() {
		clearRedoStack();
		clearUndoStack();
		// After flush an empty undo stack counts as clean.
		cleanIndex = 0;
	}

	private void clearRedoStack() {
		while (!redoStack.isEmpty()) {
			redoStack.pop();
		}
	}

	private void clearUndoStack() {
		while (!undoStack.isEmpty()) {
			undoStack.pop();
		}
	}

	@Override
	public synchronized T getRedoCommand() {
		return redoStack.isEmpty() ? null : redoStack.peek();
	}

	@Override
	public synchronized T getUndoCommand() {
		return undoStack.isEmpty() ? null : undoStack.peek();
	}

	public synchronized boolean isDirty(){
		boolean result = false;
		if(undoStack.size() != cleanIndex){
			result = true;
		}

		return result;
	}


	@Override
	public synchronized void redo() {
		try {
			notifyStartExecution();
			// The command is read before the emptiness check, but the finally block still notifies
			// listeners even when there was nothing to redo.
			final T trCmd = getRedoCommand();
			if (!canRedo()) {
				return;
			}
			redoStack.removeElementAt(redoStack.size() - 1);

			trCmd.redo();

			undoStack.push(trCmd);
		} finally {
			notifyEndExecution();
			notifyStackChanged();
		}
	}

	@Override
	public synchronized void undo() {
		try {
			notifyStartExecution();
			final T trCmd = getUndoCommand();

			// As in redo, listeners receive all three notifications even when the undo stack was
			// empty.
			if (!canUndo()) {
				return;
			}
			undoStack.removeElementAt(undoStack.size() - 1);

			trCmd.undo();

			redoStack.push(trCmd);
		} finally {
			notifyEndExecution();
			notifyStackChanged();
		}
	}

	/**
	 * Sets the undo limit.
	 * @param undoLimit - the maximum number of undo commands kept; if not positive,
	 * the undo stack is not limited.
	 */
	public void setUndoLimit(int undoLimit) {
		this.undoLimit = undoLimit;
	}



	/**
	 * Removes the commands matching the predicate from both stacks, keeping the order of the rest;
	 * cleanIndex is not changed.
	 */
	public void clearStack(Predicate<T> predicate) {
		try {
			filterStack(predicate, undoStack);
			filterStack(predicate, redoStack);
		} finally {
			notifyStackChanged();
		}

	}

	private void filterStack(Predicate<T> predicate, Stack<T> stack) {

		Stack<T> cloneStack = new Stack<>();
		// Walking from top to bottom and pushing onto a second stack reverses the order, and
		// popping it back restores it. For [a,b,c] with c on top, dropping b gives a clone [c,a],
		// which is popped back as [a,c].
		for (int i = stack.size() - 1; i >= 0; i--) {
			T obj = stack.get(i);
			if (!predicate.test(obj))
				cloneStack.push(obj);
		}

		stack.clear();
		while (!cloneStack.empty()) {
			stack.push(cloneStack.pop());
		}
	}

	public void notifyStartExecution() {
		Object[] l;
		// Listeners are copied under the lock and called outside it, so a listener can add or
		// remove listeners during notification without disturbing the loop.
		synchronized (BasicCommandStack.this) {
			l = listeners.toArray();
		}
		for (int i = 0; i < l.length; i++)
			((ICommandStackListener) l[i]).startExecution();
	}

	public void notifyEndExecution() {
		Object[] l;
		synchronized (BasicCommandStack.this) {
			l = listeners.toArray();
		}
		for (int i = 0; i < l.length; i++)
			((ICommandStackListener) l[i]).endExecution();
	}

	public void notifyStackChanged() {
		Object[] l;
		synchronized (BasicCommandStack.this) {
			l = listeners.toArray();
		}
		for (int i = 0; i < l.length; i++)
			((ICommandStackListener) l[i]).stackChanged();
	}


	public synchronized void addCommandStackListener(ICommandStackListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeCommandStackListener(ICommandStackListener listener) {
		listeners.remove(listener);
	}


}
