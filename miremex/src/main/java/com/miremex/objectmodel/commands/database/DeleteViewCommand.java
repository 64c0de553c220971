/*
 * Deletes one view from the database owner and, on undo, recreates it in the owner's model. No
 * dependent references are saved or checked, so validation always passes.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseView;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class DeleteViewCommand extends AbstractDatabaseCommand<OMMireMexDatabase> {

	public DeleteViewCommand(OMMireMexDatabase owner, OMDatabaseView view) {
		super(owner, "Child removed", view);
	}
	
	@Override
	protected void doUndo() {
		dbOM().createView(getElement().getModel(),(OMDatabaseView)getValue());
	}

	@Override
	protected void doExecute() {
		dbOM().deleteView((OMDatabaseView)getValue());
	}
	
	@Override
	protected IStatus doValidate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
