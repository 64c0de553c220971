/*
 * Sets or clears a column's not-null flag, asking the user to confirm when the column already
 * holds null values. Execute applies the new flag and undo the old one.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.DatabaseGUIUtils;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.ui.mi;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;

public class SetColumnNotNullCommand extends AbstractDatabaseCommand<OMDatabaseColumn> {

	public SetColumnNotNullCommand(final OMDatabaseColumn column, final boolean notNull) {
		super(column, "Not null", notNull); //$NON-NLS-1$
	}

	@Override
	protected void doUndo() {
		dbOM().setColumnNotNull(getElement(), (boolean)getOldValue());
	}

	@Override
	protected void doExecute() {
		dbOM().setColumnNotNull(getElement(), (boolean)getValue());
	}
	
	@Override
	protected IStatus doValidate(final ValidateOptions options) {
		boolean notNull = (boolean)getValue();
		if (options == ValidateOptions.UNDO) {
			notNull = (boolean) getOldValue();
		}
		// Only switching the flag on is checked; e.g. with 3 null rows the dialog appears, and any
		// answer other than Yes or OK cancels the change.
		if(notNull && dbOM().getNullValuesCount(getElement()) > 0){
			int msgID = DatabaseGUIUtils.showPotetialDataLossYesNoDialog(null, mi.el, mi.eb, SWT.ICON_QUESTION);
			if(msgID != IDialogConstants.YES_ID && msgID != IDialogConstants.OK_ID)
				return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}


}
