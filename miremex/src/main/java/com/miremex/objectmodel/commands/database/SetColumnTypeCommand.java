/*
 * Changes a column's type as an undoable command after warning that stored values may be lost.
 * Execute and undo both change the type in two hops, first to a long varchar type and then to the
 * target. On any hop whose type the values cannot be cast to, the column's values are cleared.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.DatabaseGUIUtils;
import com.miremex.database.DatabaseOMProcessor;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.AbstractDatabaseColumnType;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.ui.mi;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.javatuples.Pair;

public class SetColumnTypeCommand extends AbstractDatabaseCommand<OMDatabaseColumn> {
	
	private boolean canCast = true; 
	
	/**
	 * Shared intermediate type, built from the long varchar's default SQL type definition.
	 */
	private static final IDatabaseColumnType LONG_VARCHAR_TYPE = new AbstractDatabaseColumnType(DatabaseColumnTypeEnum.SQL, DatabaseJDBCType.LONGVARCHAR.getDefaultSQLTypeDefinition()){};
	
	public SetColumnTypeCommand(final OMDatabaseColumn item, final IDatabaseColumnType info) {
		super(item, "DATABASE_COLUMN_TYPE", info);
	}

	@Override
	protected void doUndo() {
			// Undo passes through the same intermediate type before restoring the old type.
			changeType(LONG_VARCHAR_TYPE);
			changeType((IDatabaseColumnType)getOldValue());
	}

	@Override
	protected void doExecute() {
			changeType(LONG_VARCHAR_TYPE);
			changeType((IDatabaseColumnType)getValue());
	}

	// Values that cannot be cast to the new type are cleared before the type is changed
	private void changeType(IDatabaseColumnType newType) {
	    DatabaseOMProcessor dbOM = dbOM();
		// With no non-null values there is nothing to cast, so the check and the clearing are
		// skipped and only the type changes.
		if(dbOM.getNotNullValuesCount(getElement()) > 0) {
	        canCast = dbOM.canCastValues(getElement(), newType);
	        if(!canCast){
	            dbOM.updateColumnValues(getElement(), null, new Pair[0]);
	        }
		}
        dbOM.setColumnType(getElement(), newType);
	}
	
	@Override
	protected IStatus doValidate(final ValidateOptions options) {
		canCast = true;
		// The warning appears whenever any non-null value exists, whether or not the cast would
		// succeed; only Yes or OK lets the change proceed.
		if (dbOM().getNotNullValuesCount(getElement()) > 0) {
			int msgID = DatabaseGUIUtils.showPotetialDataLossYesNoDialog(null, mi.el, mi.bb, SWT.ICON_QUESTION);
			if (msgID != IDialogConstants.YES_ID && msgID != IDialogConstants.OK_ID)
				return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
		
	}

    }
