/*
 * Moves a column to a new position among its table's columns; undo moves it back to the index it
 * had when the command was built. Validation refuses primary-key columns.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.ui.mi;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;

public class ChangeColumnsSequenceCommand extends AbstractDatabaseCommand<OMDatabaseColumn> {

	private final int newIndex;
	private final int originalIndex;

	public ChangeColumnsSequenceCommand(OMDatabaseColumn column, int newIndex) {
		super(column, "DATABASE_COLUMNS_SEQUENCE", newIndex);
		this.newIndex = newIndex;
		// The column's parent must be an OMDatabaseTable or the cast fails; indexOf yields -1 if
		// the column is not in the table's list.
		OMDatabaseTable table = (OMDatabaseTable) column.getParent();
		originalIndex = table.getColumns().indexOf(column);
	}

	@Override
	protected void doExecute() {
		dbOM().changeColumnsSequence(getElement(), newIndex);
	}

	@Override
	protected void doUndo() {
		dbOM().changeColumnsSequence(getElement(), originalIndex);
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		// Applies to every validate option, so undo and redo of a primary-key column are also
		// cancelled after the error dialog.
		if (dbOM().isPrimaryKey(getElement())) {
			MessageDialog.openError(null, mi.el, mi.am);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
}
