/*
 * Changes a database group's description as an undoable command, writing the new text on execute
 * and the recorded old text on undo; validation always passes.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetGroupDescriptionCommand extends AbstractDatabaseCommand<OMDatabaseGroup> {

	public SetGroupDescriptionCommand(final OMDatabaseGroup group, final String description) {
		super(group, "Description", description); //$NON-NLS-1$
	}

	@Override
	protected void doUndo() {
		dbOM().setGroupDescription(getElement(), (String)getOldValue());
	}

	@Override
	protected void doExecute() {
		dbOM().setGroupDescription(getElement(), (String)getValue());
	}
	
	@Override
	protected IStatus doValidate(final ValidateOptions options) {
		return Status.OK_STATUS;
	}
	
}
