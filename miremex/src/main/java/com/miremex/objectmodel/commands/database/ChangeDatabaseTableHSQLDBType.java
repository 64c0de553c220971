/*
 * Switches a table's HSQLDB type flag, taking the new value from getValue and the undo value from
 * getOldValue, both cast to Boolean. An EXECUTE validation must run first to snapshot the foreign
 * keys and views that reference the table. Both execute and undo reapply that snapshot after the
 * type change. If no EXECUTE validation ran, the fields stay null and the restore step does
 * nothing.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.DatabaseOMProcessor;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.javatuples.Pair;

public class ChangeDatabaseTableHSQLDBType extends AbstractDatabaseCommand<OMDatabaseTable> {

	/**
	 * Filled only by an EXECUTE validation; redo and undo reuse this first snapshot.
	 */
	private Map<Pair<String, String>, Pair<String, String>> foreignKeys;
	private Set<String> views;

	public ChangeDatabaseTableHSQLDBType(OMDatabaseTable table, Object value) {
		super(table, "Cached database table", value);
	}

	@Override
	protected void doExecute() {
		dbOM().changeHSQLDBType(getElement(), (Boolean) getValue());
		restoreDependencies();
	}

	@Override
	protected void doUndo() {
		dbOM().changeHSQLDBType(getElement(), (Boolean) getOldValue());
		restoreDependencies();
	}

	/**
	 * Runs after changeHSQLDBType in both directions, reapplying whatever dependencies were
	 * captured.
	 */
	private void restoreDependencies() {
		DatabaseOMProcessor processor = dbOM();
		OMDatabaseTable table = getElement();
		OMModel model = table.getModel();
		if (foreignKeys != null) {
			processor.restoreForeignKeys(model, foreignKeys);
		}
		if (views != null) {
			processor.restoreViews(table.getModel(), views);
		}
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		if (options == ValidateOptions.EXECUTE) {
			DatabaseOMProcessor processor = dbOM();
			OMDatabaseTable table = getElement();
			foreignKeys = processor.getIncomingForeignKeyReferences(table);
			// Keeps only the keys of the returned map, which are all restoreViews needs.
			views = processor.getIncomingViewReferences(table).keySet();
		}
		return Status.OK_STATUS;
	}
}
