/*
 * Composite command that runs its added commands as one unit. Execute and redo run them in
 * insertion order, and undo runs them in reverse so steps are reverted opposite to how they were
 * applied.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public class HasExtraCommandImpl implements ICommand, IHasExtraCommand {

	private List<ICommand> commands = new ArrayList<>();

	@Override
	public void redo() {
		for (ICommand command : commands) {
			command.redo();
		}
	}

	@Override
	public void undo() {
		for (int i = commands.size() - 1; i > -1; i--) {
			commands.get(i).undo();
		}
	}

	@Override
	public void execute() {
		for (ICommand command : commands) {
			command.execute();
		}
	}

	@Override
	public String getCommandName() {
		return "";
	}

	@Override
	public void addExtraCommand(ICommand command) {
		this.commands.add(command);
	}

	/**
	 * Filled on the first getModels call and returned as is afterwards; commands added after that
	 * call do not change it.
	 */
	Set<OMModel> models = null;

	@Override
	public final Set<OMModel> getModels() {
		if (models == null) {
			models = new HashSet<>();
			for (ICommand command : commands) {
				models.addAll(command.getModels());
			}
		}
		return models;
	}

	@Override
	public IStatus validate(ValidateOptions options) {
		// Returns the status of the first child that is not OK; when every child passes, the
		// interface default applies.
		for (ICommand command : this.commands) {
			IStatus validationStatus = command.validate(options);
			if (!validationStatus.isOK()) {
				return validationStatus;
			}
		}
		return ICommand.super.validate(options);
	}
}
