/*
 * Adds a group to the database element's model on execute and deletes it on undo. Validation
 * always passes.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CreateGroupCommand extends AbstractDatabaseCommand<OMMireMexDatabase> {

	public CreateGroupCommand(OMMireMexDatabase database, OMDatabaseGroup group) {
		super(database, "Child added", group);
	}

	@Override
	protected void doUndo() {
		dbOM().deleteGroup((OMDatabaseGroup) getValue());
	}

	@Override
	protected void doExecute() {
		// The group is created in the model that owns the database element, not in the element
		// itself.
		dbOM().createGroup(getElement().getModel(), (OMDatabaseGroup) getValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
