/*
 * Renames an OMDatabaseTable through dbOM().setTableName, with undo restoring getOldValue; it
 * overrides no doValidate, so whatever AbstractDatabaseNamingCommand provides applies.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.elements.database.OMDatabaseTable;

public class SetTableNameCommand extends AbstractDatabaseNamingCommand<OMDatabaseTable> {

	public SetTableNameCommand(OMDatabaseTable element, String newValue) {
		super(element, newValue);
	}

	@Override
	protected void doUndo() {
		dbOM().setTableName(getElement(), (String) getOldValue());
	}

	@Override
	protected void doExecute() {
		dbOM().setTableName(getElement(), (String) getValue());
	}
}
