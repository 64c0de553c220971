/*
 * Deletes a group on execute; undo recreates it in the database element's model. Validation always
 * passes.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DeleteGroupCommand extends AbstractDatabaseCommand<OMMireMexDatabase> {

	public DeleteGroupCommand(OMMireMexDatabase database, OMDatabaseGroup group) {
		super(database, "Child removed", group);
	}

	@Override
	protected void doUndo() {
		// Undo recreates the group through createGroup in the owning model, the inverse of
		// CreateGroupCommand's execute.
		dbOM().createGroup(getElement().getModel(), (OMDatabaseGroup) getValue());
	}

	@Override
	protected void doExecute() {
		dbOM().deleteGroup((OMDatabaseGroup) getValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
