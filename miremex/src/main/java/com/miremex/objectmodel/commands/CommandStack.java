package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.util.ErrorHandlingUtils;

import java.util.Collection;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IStatus;

public class CommandStack extends BasicCommandStack<ICommand> {

	public CommandStack() {
		super();
	}

	public void dispose() {
		this.flush();
	}

	/**
	 * @param command
	 * @see com.miremex.objectmodel.commands.BasicCommandStack#execute(com.miremex.objectmodel.commands.ICommand)
	 */
	@Override
	public synchronized void execute(ICommand command) {
		if (command == null) {
			return;
		}
		// A command that fails validation is dropped silently: super.execute is never called for
		// it.
		IStatus status = command.validate(ValidateOptions.EXECUTE);
		if (!status.isOK()) {
			return;
		}
		super.execute(command);

	}

	/**
	 * @see com.miremex.objectmodel.commands.BasicCommandStack#flush()
	 */
	@Override
	public synchronized void flush() {
		super.flush();
		// Listeners are told after the stack is emptied.
		notifyStackChanged();
	}

	/**
	 * Undoes the command returned by {@link #getUndoCommand()} if undo is possible and the command passes
	 * validation.
	 */
	@Override
	public synchronized void undo() {
		// Checked first, since without an undo command there is nothing to validate.
		if (!this.canUndo()) {
			return;
		}
		// If undo validation fails, the stack and model stay unchanged.
		IStatus status = getUndoCommand().validate(ValidateOptions.UNDO);
		if (!status.isOK()) {
			return;
		}
		super.undo();

	}

	/**
	 * Redoes the command returned by {@link #getRedoCommand()} if redo is possible and the command passes
	 * validation.
	 */
	@Override
	public synchronized void redo() {
		// Checked first, since without a redo command there is nothing to validate.
		if (!this.canRedo()) {
			return;
		}
		IStatus status = this.getRedoCommand().validate(ValidateOptions.REDO);
		if (!status.isOK()) {
			return;
		}
		super.redo();

	}

	/**
	 * Removes commands that work with certain models from the stack. It will lead to inability to undo and
	 * redo actions with those models.
	 *
	 * @param models
	 */
	public void clearStack(Collection<OMModel> models) {
		clearStack(c -> matchesAnyModel(c, models));
	}

	private static boolean matchesAnyModel(ICommand c, Collection<OMModel> models) {
		// A command with null models is warned about and kept on the stack.
		if (c.getModels() == null) {
			ErrorHandlingUtils.warning("null getModels() in command: " + c + " of class " + c.getClass());
			return false;
		}

		return c.getModels().stream().anyMatch(o -> models.contains(o));
	}

	public void clearDatabaseStack(OMModel model) {
		clearStack(databaseCommandsFor(model));
	}

	// Matches from the first database command of the model onwards, then every command of the model
	private Predicate<ICommand> databaseCommandsFor(OMModel model) {
		return new Predicate<>() {
			// The flag makes the predicate stateful, so each clearDatabaseStack call builds a
			// fresh one.
			boolean first = true;

			@SuppressWarnings("synthetic-access")
			@Override
			public boolean test(ICommand c) {
				if (first) {
					if (isDatabaseCommandFor(c, model)) {
						first = false;
						return true;
					}
				} else {
					if (c.getModels().contains(model))
						return true;
				}
				return false;
			}

		};
	}

	private boolean isDatabaseCommandFor(ICommand c, OMModel model) {
		return c.getModels().contains(model) && isDatabaseCommand(c);
	}

	private boolean isDatabaseCommand(ICommand c) {
		if (c instanceof IDatabaseCommand) {
			return true;
		}
		// A compound counts as a database command if any nested command, at any depth, is one.
		if (c instanceof CompoundCommand) {
			for (ICommand sc : ((CompoundCommand) c).getCommands()) {
				if (isDatabaseCommand(sc)) {
					return true;
				}
			}
		}
		return false;
	}

}
