/*
 * Removes a column from a table. Undo recreates the column at its original index and then restores
 * the incoming foreign keys and views. Those dependencies are snapshotted during EXECUTE
 * validation, which also asks the user to confirm the deletion. REDO validation only warns about
 * data loss. Undo after a redo therefore reuses the dependencies captured at the first execute.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.DatabaseGUIUtils;
import com.miremex.database.DatabaseOMProcessor;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.ui.mi;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.javatuples.Pair;

public class DeleteColumnCommand extends AbstractDatabaseCommand<OMDatabaseTable> {

	/**
	 * Taken at construction, before deletion, so undo puts the column back in the same place.
	 */
	private final int originalIndex;
	private Map<Pair<String, String>, Pair<String, String>> foreignKeys;
	private Set<String> views;

	public DeleteColumnCommand(OMDatabaseTable table, OMDatabaseColumn column) {
		super(table, "Child removed", column);
		originalIndex = table.getColumns().indexOf(column);
	}

	@Override
	protected void doUndo() {
		// The column is recreated before restoreDependencies, so the restored foreign keys and
		// views run against a table that has the column again.
		dbOM().createColumn(getElement(), (OMDatabaseColumn) getValue(), originalIndex);
		restoreDependencies();
	}

	private void restoreDependencies() {
		OMDatabaseColumn column = (OMDatabaseColumn) getValue();
		OMModel model = column.getModel();
		DatabaseOMProcessor processor = dbOM();
		if (foreignKeys != null) {
			processor.restoreForeignKeys(model, foreignKeys);
		}
		if (views != null) {
			processor.restoreViews(model, views);
		}
	}

	@Override
	protected void doExecute() {
		dbOM().deleteColumn(getElement(), (OMDatabaseColumn) getValue());
	}

	@Override
	protected IStatus doValidate(ValidateOptions options) {
		if (options == ValidateOptions.EXECUTE) {
			DatabaseOMProcessor processor = dbOM();
			OMDatabaseColumn column = (OMDatabaseColumn) getValue();
			foreignKeys = processor.getIncomingForeignKeyReferences(column);
			Map<String, ?> viewsMap = processor.getIncomingViewReferences(column);
			// Copies the keys into a LinkedHashSet so the stored view names keep the map's
			// iteration order, independent of the returned map.
			views = new LinkedHashSet<>(viewsMap.keySet());
			// With no dependents a plain question is shown; otherwise the dependency dialog also
			// lists the foreign keys and view names that will be affected.
			if (foreignKeys.isEmpty() && viewsMap.isEmpty()) {
				int response = DatabaseGUIUtils.showYesNoQuestionDialog(null, mi.el,
						String.format(mi.lj, column.getName()), 3);
				// Any response other than 2 or 0 cancels, and the snapshot taken above is still
				// kept in the fields.
				if (response != 2 && response != 0) {
					return Status.CANCEL_STATUS;
				}
			} else {
				int response = DatabaseGUIUtils.showDependencyYesNoQuestion(null, mi.el,
						String.format(mi.lj, column.getName()), foreignKeys, viewsMap.keySet());
				if (response != 2 && response != 0) {
					return Status.CANCEL_STATUS;
				}
			}
		} else if (options == ValidateOptions.REDO) {
			OMDatabaseColumn column = (OMDatabaseColumn) getValue();
			if (dbOM().getNotNullValuesCount(column) > 0) {
				int response = DatabaseGUIUtils.showDataLossYesNoDialog(null, mi.el, String.format(mi.lj, column.getName()), 3);
				if (response != 2 && response != 0) {
					return Status.CANCEL_STATUS;
				}
			}
		}
		return Status.OK_STATUS;
	}
}
