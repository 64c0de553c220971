/*
 * Renames a database group as an undoable command: doExecute passes the new value to
 * dbOM().setGroupName, doUndo passes getOldValue back, and validation always succeeds.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetGroupNameCommand extends AbstractDatabaseCommand<OMDatabaseGroup> {

	public SetGroupNameCommand(OMDatabaseGroup element, String newValue) {
		super(element, "Name", newValue);
	}

	@Override
	protected void doExecute() {
		dbOM().setGroupName(getElement(), (String) getValue());
	}

	@Override
	protected void doUndo() {
		dbOM().setGroupName(getElement(), (String) getOldValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		// Nothing is checked here, so an empty or duplicate group name is not rejected by this
		// command.
		return Status.OK_STATUS;
	}
}
