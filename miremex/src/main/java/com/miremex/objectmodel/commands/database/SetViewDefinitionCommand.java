/*
 * Replaces a database view's definition text through dbOM().setViewDefinition, with undo writing
 * back getOldValue; doValidate accepts any value, so an empty or malformed definition is not
 * checked here.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseView;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetViewDefinitionCommand extends AbstractDatabaseCommand<OMDatabaseView> {

	public SetViewDefinitionCommand(OMDatabaseView element, String newValue) {
		super(element, "Database View Definition", newValue);
	}

	@Override
	protected void doUndo() {
		dbOM().setViewDefinition(getElement(), (String) getOldValue());
	}

	@Override
	protected void doExecute() {
		dbOM().setViewDefinition(getElement(), (String) getValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
