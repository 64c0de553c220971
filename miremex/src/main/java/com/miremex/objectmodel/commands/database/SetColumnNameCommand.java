/*
 * Renames a column through the database processor, using the new name on execute and the recorded
 * old name on undo; doValidate is not overridden here.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.elements.database.OMDatabaseColumn;

public class SetColumnNameCommand extends AbstractDatabaseNamingCommand<OMDatabaseColumn> {

	public SetColumnNameCommand(final OMDatabaseColumn column, final String name) {
		super(column, name);
	}

	@Override
	public void doUndo() {
		dbOM().setColumnName(getElement(), (String)getOldValue());
	}

	@Override
	public void doExecute() {
		dbOM().setColumnName(getElement(), (String)getValue());
	}

}
