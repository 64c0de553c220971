/*
 * Creates a view in the database element's model on execute and deletes it on undo. Validation
 * returns OK for every option.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseView;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CreateViewCommand extends AbstractDatabaseCommand<OMMireMexDatabase> {

	public CreateViewCommand(OMMireMexDatabase database, OMDatabaseView view) {
		super(database, "Child added", view);
	}

	@Override
	protected void doUndo() {
		dbOM().deleteView((OMDatabaseView) getValue());
	}

	@Override
	protected void doExecute() {
		// The view goes into the model that owns the database element; undo deletes it by itself.
		dbOM().createView(getElement().getModel(), (OMDatabaseView) getValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
