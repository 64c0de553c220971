/*
 * Moves a table of any OMAbstractDatabaseTable subtype into another OMDatabaseGroup via
 * dbOM().setTableGroup; undo moves it back to the group from getOldValue, and validation never
 * fails.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseGroup;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetTableGroupCommand extends AbstractDatabaseCommand<OMAbstractDatabaseTable<?>> {

	public SetTableGroupCommand(OMAbstractDatabaseTable<?> element, OMDatabaseGroup newValue) {
		super(element, "Database Group", newValue);
	}

	@Override
	protected void doUndo() {
		dbOM().setTableGroup(getElement(), (OMDatabaseGroup) getOldValue());
	}

	@Override
	protected void doExecute() {
		// getValue has to be cast back to OMDatabaseGroup; a null value passes the cast and
		// reaches setTableGroup as null.
		dbOM().setTableGroup(getElement(), (OMDatabaseGroup) getValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
