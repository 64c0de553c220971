/*
 * Deletes one table from the database owner as an undoable command, saving the foreign keys and
 * views that point at it so undo can rebuild them. The references are captured in doValidate for
 * the execute pass, before doExecute deletes the table.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.DatabaseOMProcessor;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.javatuples.Pair;

public class DeleteTableCommand extends AbstractDatabaseCommand<OMMireMexDatabase> {

	/**
	 * Filled only when validation runs with EXECUTE; undo relies on the values captured then.
	 */
	private Map<Pair<String, String>, Pair<String, String>> foreignKeyReferences;
	private Set<String> viewReferences;
		
	public DeleteTableCommand(OMMireMexDatabase owner, OMDatabaseTable table) {
		super(owner, "Child removed", table);
	}
	
	@Override
	protected void doUndo() {
		// The table is recreated first so that the restored keys and views have it to refer to.
		dbOM().createTable(getElement().getModel(), (OMDatabaseTable)getValue());
		restoreReferences();
	}
	
	private void restoreReferences() {
		OMDatabaseTable tbl = (OMDatabaseTable)getValue();
		OMModel model = tbl.getModel();
		DatabaseOMProcessor proc = dbOM();
		proc.restoreForeignKeys(model, foreignKeyReferences);
		proc.restoreViews(tbl.getModel(), viewReferences);
	}

	@Override
	protected void doExecute() {
		dbOM().deleteTable((OMDatabaseTable)getValue());
	}
	
	@Override
	protected IStatus doValidate(ValidateOptions options) {
		if (options == ValidateOptions.EXECUTE) {
			DatabaseOMProcessor proc = dbOM();
			OMDatabaseTable tbl = (OMDatabaseTable)getValue();
			foreignKeyReferences = proc.getIncomingForeignKeyReferences(tbl);
			Map<String,String> viewsRef = proc.getIncomingViewReferences(tbl);
			viewReferences = new LinkedHashSet<>(viewsRef.keySet());
		}
		return Status.OK_STATUS;
	}
}
