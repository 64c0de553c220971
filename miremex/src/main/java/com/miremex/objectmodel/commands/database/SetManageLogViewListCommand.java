/*
 * Sets an OMDatabaseView's flag through dbOM().manageLogViewList as an undoable command, restoring
 * getOldValue on undo; validation always returns OK.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseView;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SetManageLogViewListCommand extends AbstractDatabaseCommand<OMDatabaseView> {
	public SetManageLogViewListCommand(OMDatabaseView element, Object newValue) {
		super(element, "Exclude From Build", newValue);
	}

	@Override
	protected void doExecute() {
		// The constructor accepts any Object, so a non-Boolean value passes construction and fails
		// here with ClassCastException.
		dbOM().manageLogViewList(getElement(), (Boolean) getValue());
	}

	@Override
	protected void doUndo() {
		dbOM().manageLogViewList(getElement(), (Boolean) getOldValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		return Status.OK_STATUS;
	}
}
