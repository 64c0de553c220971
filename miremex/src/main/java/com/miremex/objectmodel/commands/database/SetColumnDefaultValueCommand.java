/*
 * Changes a column's default value as an undoable command: execute writes the new string and undo
 * writes back the old value the base class recorded. Validation always passes.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetColumnDefaultValueCommand extends AbstractDatabaseCommand<OMDatabaseColumn> {

	public SetColumnDefaultValueCommand(final OMDatabaseColumn column, final String defaultValue) {
		super(column, "Default Value", defaultValue); //$NON-NLS-1$
	}

	@Override
	protected void doUndo() {
		dbOM().setColumnDefaultValue(getElement(), (String)getOldValue());
	}

	@Override
	protected void doExecute() {
		dbOM().setColumnDefaultValue(getElement(), (String)getValue());
	}

	@Override
	protected IStatus doValidate(final ValidateOptions options) {
		
		return Status.OK_STATUS;
	}

}
