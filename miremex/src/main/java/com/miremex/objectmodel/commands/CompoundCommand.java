package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * Compound command consists of list of commands. This allows to execute sequence of commands as an atom or
 * undo the whole sequence of commands.
 *
 */
public class CompoundCommand implements ICommand, IHasExtraCommand {

	/**
	 * List of commands to execute.
	 */
	private ArrayList<ICommand> commands = new ArrayList<>();

	/**
	 * Compound command name
	 */
	private String name = "";

	/**
	 * Constructs unnamed compound command
	 */
	public CompoundCommand() {
		this("");
	}

	/**
	 * Constructs compound command with the given name
	 *
	 * @param name - the command name.
	 */
	public CompoundCommand(String name) {
		this.name = name;
	}

	/**
	 * Constructs compound command with the given name
	 *
	 * @param name - the command name.
	 */
	public CompoundCommand(String name, List<? extends ICommand> ol) {
		this(name);
		this.commands.addAll(ol);
	}

	/**
	 * Constructs compound command with the given name
	 *
	 * @param name - the command name.
	 */
	public CompoundCommand(String name, ICommand... cmds) {
		this(name);
		for(ICommand cmd : cmds)
			this.commands.add(cmd);
	}

	/**
	 * Constructs compound command unnamed.
	 *
	 * @param ol - the commands.
	 */
	public CompoundCommand(List<? extends ICommand> ol) {
		this.commands.addAll(ol);
	}

	/**
	 * Constructs compound command unnamed.
	 *
	 * @param cmds - the commands.
	 */
	public CompoundCommand(ICommand... cmds) {
		for(ICommand cmd : cmds)
			this.commands.add(cmd);
	}

	public void addCommand(ICommand command) {
		this.commands.add(command);
	}

	public void addCommands(Collection<ICommand> command) {
		this.commands.addAll(command);
	}

	@Override
	public void redo() {
		// Only the call that opened the transaction ends it, so a nested compound runs inside the
		// outer transaction.
		boolean newTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			for(ICommand command : this.commands) {
				command.redo();
			}
		} finally {
			if(newTransaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}

	}

	@Override
	public void undo() {
		boolean newTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			// Reverse order, so each command is undone against the state its own execute left.
			for(int i = this.commands.size() - 1; i >= 0; i--) {
				this.commands.get(i).undo();
			}
		} finally {
			if(newTransaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}
	
	/**
	 * Read-only view; commands are added through addCommand.
	 */
	public Collection<ICommand> getCommands() {
		return Collections.unmodifiableCollection(this.commands);
	}

	public boolean isEmpty(){
		return commands.isEmpty();
	}

	/**
	 * @return Returns the name of this command to be displayed in the Edit menu.
	 */
	@Override
	public String getCommandName() {
		return name;
	}

	@Override
	public void execute() {
		boolean newTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {
			for(ICommand command : this.commands) {
				// A failure is logged and rethrown; later commands do not run and earlier ones are
				// not undone.
				try {
					command.execute();
				} catch(Exception e) {
					ErrorHandlingUtils.log(e);
					throw e;
				}
			}

		} finally {
			if(newTransaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}
	
	/**
	 * Filled on the first getModels call and kept; commands added after that are not reflected.
	 */
	Set<OMModel> models = null;

	@Override
	public final Set<OMModel> getModels() {
		if (models == null) {
			models = new HashSet<>();
			for (ICommand c : commands) {
				Set<OMModel> commandModels = c.getModels();
				if (commandModels != null) {
					models.addAll(commandModels);
				} else {
					// A command with null models is logged and left out of the set.
					ErrorHandlingUtils.log("getModels() is null for " + c, new NullPointerException());
				}
			}
		}
		return models;
	}

	@Override
	public IStatus validate(ValidateOptions options) {
		// Children are validated in order and the first failing status is returned before the
		// compound's own check.
		for (ICommand c : commands) {
			IStatus status = c.validate(options);
			if (!status.isOK())
				return status;
		}

		return ICommand.super.validate(options);
	}

	@Override
	public void addExtraCommand(ICommand c) {
		addCommand(c);
	}
	
}
