/*
 * Renames an OMDatabaseView through dbOM().setViewName in the same way SetTableNameCommand renames
 * tables; it overrides no doValidate, so whatever AbstractDatabaseNamingCommand provides applies.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.elements.database.OMDatabaseView;

public class SetViewNameCommand extends AbstractDatabaseNamingCommand<OMDatabaseView> {

	public SetViewNameCommand(OMDatabaseView element, String newValue) {
		super(element, newValue);
	}

	@Override
	protected void doUndo() {
		dbOM().setViewName(getElement(), (String) getOldValue());
	}

	@Override
	protected void doExecute() {
		dbOM().setViewName(getElement(), (String) getValue());
	}
}
