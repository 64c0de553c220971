/*
 * Sets or clears a column's unique flag, refusing to turn it on over data that would break it.
 * Execute applies the new flag and undo the old one.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.ui.mi;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;

public class SetColumnUniqueCommand extends AbstractDatabaseCommand<OMDatabaseColumn> {

	public SetColumnUniqueCommand(final OMDatabaseColumn column, final boolean unique) {
		super(column, "Unique values", unique); //$NON-NLS-1$
	}

	@Override
	protected void doUndo() {
		dbOM().setColumnUnique(getElement(), (boolean)getOldValue());
	}

	@Override
	protected void doExecute() {
		dbOM().setColumnUnique(getElement(), (boolean)getValue());
	}
	
	@Override
	protected IStatus doValidate(final ValidateOptions options) {
		boolean unique = (boolean)getValue();
		if (options == ValidateOptions.UNDO) {
			unique = (boolean) getOldValue();
		}
		// Clearing the flag is never refused. Duplicate values are checked before null values, so
		// a column with both shows only the duplicates error.
		if (unique) {
			if (dbOM().containNonUniqueValues(getElement())) {
				MessageDialog.openError(null, mi.el, mi.in);
				return Status.CANCEL_STATUS;
			} else if (dbOM().getNullValuesCount(getElement()) > 0) {
				MessageDialog.openError(null, mi.el, mi.bi);
				return Status.CANCEL_STATUS;
			}
		}
		return Status.OK_STATUS;
	}

}
