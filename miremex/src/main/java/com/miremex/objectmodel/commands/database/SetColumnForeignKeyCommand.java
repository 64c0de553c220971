/*
 * Sets or clears a column's foreign key after checking that the existing data fits the referenced
 * column. Execute applies the new reference and undo the old one, each validated first.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.ui.mi;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;

public class SetColumnForeignKeyCommand extends AbstractDatabaseCommand<OMDatabaseColumn> {

	@SuppressWarnings("unchecked")
	public SetColumnForeignKeyCommand(final OMDatabaseColumn column, final IReference<OMDatabaseColumn> foreignKey) {
		super(column, "Reference to other table", foreignKey); //$NON-NLS-1$
	}

	@Override
	protected void doUndo() {
		dbOM().setColumnForeignKey(getElement(), (IReference<OMDatabaseColumn>)getOldValue());
	}

	@Override
	protected void doExecute() {
		dbOM().setColumnForeignKey(getElement(), (IReference<OMDatabaseColumn>)getValue());
	}
	
	@Override
	protected IStatus doValidate(final ValidateOptions options) {
		@SuppressWarnings("unchecked")
		IReference<OMDatabaseColumn> fk = (IReference<OMDatabaseColumn>) getValue();
		// Undo is validated against the reference it will restore, not the one being replaced.
		if (options == ValidateOptions.UNDO) {
			fk = (IReference<OMDatabaseColumn>) getOldValue();
		}
		// A null reference removes the key, so there is nothing to check.
		if (fk == null) {
			return Status.OK_STATUS;
		}
		final String tableName = DatabaseUtils.getTableName(fk);
		final String columnName = DatabaseUtils.getColumnName(fk);
		// Any result from selectNotIn against the referenced table and column makes the command
		// refuse the change with an error dialog and a cancel status.
		if(!dbData().selectNotIn(getElement(), tableName, columnName).isEmpty()){
			MessageDialog.openError(null, mi.el, mi.fg);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
}
