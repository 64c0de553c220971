/*
 * Sets the description of any database table type through dbOM().setTableDescription; undo
 * reapplies getOldValue, and doValidate accepts every value.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetTableDescriptionCommand extends AbstractDatabaseCommand<OMAbstractDatabaseTable<?>> {

	public SetTableDescriptionCommand(OMAbstractDatabaseTable<?> element, String newValue) {
		// The wildcard element type lets one command serve every OMAbstractDatabaseTable subtype;
		// "Description" is the label handed to the superclass along with the value.
		super(element, "Description", newValue);
	}

	@Override
	protected void doUndo() {
		dbOM().setTableDescription(getElement(), (String) getOldValue());
	}

	@Override
	protected void doExecute() {
		dbOM().setTableDescription(getElement(), (String) getValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
