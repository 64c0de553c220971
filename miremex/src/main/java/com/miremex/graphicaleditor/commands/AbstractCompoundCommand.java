/*
 * Groups child commands into one undoable step. execute runs them in insertion order and undo runs
 * them in reverse, each pass inside a single workspace transaction, while redo re-executes and
 * then runs the base epilogue. Commands appended through addExtraCommand take part like any other
 * child.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractCompoundCommand<T extends ICommand> extends AbstractCommand implements IHasExtraCommand {

    /** Commands list. */
	protected ArrayList<T> commands = new ArrayList<>();

    /**
     * Create a new compound command.
     * @param elementContainer     the element container
     */
    public AbstractCompoundCommand(OMAbstractContainerElement elementContainer) {
        super(elementContainer);
    }
    
    /**
     * Add command.
     * 
     * @param command Command
     */
    public void addCommand(T command) {
        commands.add(command);
    }

    /**
     * Add commands, in their order.
     */
    public void addAll(Collection<? extends T> commands) {
        // The parameter shadows the field, so this iterates the argument and routes each item
        // through addCommand.
        commands.forEach(this::addCommand);
    }
    
    /**
     * Get commands.
     * 
     * @return Unmodifiable collection of commands
     */
    public Collection<T> getCommands() {
        // Read-only view over the live list, so later additions show through it.
        return Collections.unmodifiableCollection(commands);
    }
    
    @Override
    public void execute() {
        final boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();
        try {
            for (ICommand command : commands) {
                command.execute();
            }
        } finally {
            if (transaction) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }
    }
    
    @Override
    public void redo() {
        // Redo replays the children through execute rather than through their own redo methods.
        execute();
        super.redo();
    }
    
    @Override
    public void undo() {
        final boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();

        try {
            // Runs in reverse so each child is undone against the state it left; e.g. children A,
            // B are undone as B, then A.
            for (int i = commands.size() - 1; i >= 0; i--) {
                commands.get(i).undo();
            }
        } finally {
            if (transaction) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }

        super.undo();
    }
    
    @Override
    public void addExtraCommand(ICommand command) {
    	// Unchecked cast: the extra command is appended last, so it runs last and is undone first.
    	addCommand((T) command);
    }
    
	@Override
	public IStatus validate(ValidateOptions options) {
		// Returns the first non-OK child status and stops; only when every child passes does the
		// base validation decide.
		for (ICommand command : commands) {
			IStatus status = command.validate(options);
			if (!status.isOK()) {
				return status;
			}
		}
		return super.validate(options);
	}
}
