/*
 * Turns a column's index flag on or off, with a check that can refuse the change through an error
 * dialog. Execute applies the new flag and undo the old one.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.ui.mi;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;

public class SetColumnIndexedCommand extends AbstractDatabaseCommand<OMDatabaseColumn> {

	public SetColumnIndexedCommand(final OMDatabaseColumn column, final boolean indexed) {
		super(column, "Table field index", indexed); //$NON-NLS-1$
	}

	@Override
	protected void doUndo() {
		dbOM().setColumnIndexed(getElement(), (boolean)getOldValue());
	}

	@Override
	protected void doExecute() {
		dbOM().setColumnIndexed(getElement(), (boolean)getValue());
	}

	@Override
	protected IStatus doValidate(final ValidateOptions options) {
		boolean indexed = (boolean)getValue();
		// When undoing, the check looks at the flag being restored.
		if (options == ValidateOptions.UNDO) {
			indexed = (boolean) getOldValue();
		}
		OMDatabaseColumn column = getElement();
		if (!indexed && column.isUnique() || column.getForeignKey() != null) {
			MessageDialog.openError(null, mi.el, mi.cl);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
}
