/*
 * Adds a column to a table; undo deletes it. Before an undo, validation asks the user to confirm
 * if the column holds data.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.DatabaseGUIUtils;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.ui.mi;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CreateColumnCommand extends AbstractDatabaseCommand<OMDatabaseTable> {

	public CreateColumnCommand(OMDatabaseTable table, OMDatabaseColumn column) {
		super(table, "Child added", column);
	}

	@Override
	protected void doUndo() {
		dbOM().deleteColumn(getElement(), (OMDatabaseColumn) getValue());
	}

	@Override
	protected void doExecute() {
		dbOM().createColumn(getElement(), (OMDatabaseColumn) getValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		if (options == ValidateOptions.UNDO) {
			OMDatabaseColumn column = (OMDatabaseColumn) getValue();
			OMDatabaseTable table = getElement();
			// prefer the table's own column instance with the same name
			for (OMDatabaseColumn localColumn : table.getColumns()) {
				if (localColumn.getName().equals(column.getName())) {
					column = localColumn;
					break;
				}
			}
			// Counting on the table's own instance reflects its current data; if no name matches,
			// the command's stored column is counted instead.
			if (dbOM().getNotNullValuesCount(column) > 0) {
				int response = DatabaseGUIUtils.showDataLossYesNoDialog(null, mi.el, String.format(mi.lj, column.getName()), 3);
				// Any response other than 2 or 0 cancels the undo, so a response of 1 returns
				// CANCEL_STATUS and the column stays.
				if (response != 2 && response != 0) {
					return Status.CANCEL_STATUS;
				}
			}
		}
		return Status.OK_STATUS;
	}
}
