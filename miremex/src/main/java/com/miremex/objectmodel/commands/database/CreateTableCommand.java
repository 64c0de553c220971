/*
 * Creates a table in the database element's model on execute and deletes it on undo. No checks are
 * made before either step.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CreateTableCommand extends AbstractDatabaseCommand<OMMireMexDatabase> {

	public CreateTableCommand(OMMireMexDatabase database, OMDatabaseTable table) {
		super(database, "Child added", table);
	}

	@Override
	protected void doUndo() {
		dbOM().deleteTable((OMDatabaseTable) getValue());
	}

	@Override
	protected void doExecute() {
		// The target is the model that owns the database element; undo needs only the table.
		dbOM().createTable(getElement().getModel(), (OMDatabaseTable) getValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
