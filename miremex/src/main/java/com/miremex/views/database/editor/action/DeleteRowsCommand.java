/*
 * Undoable command that deletes a fixed set of rows, given as a map from row index in the editor's
 * data list to its record. execute deletes them in the database and then from the in-memory list.
 * undo reinserts the full records and redo deletes them again, and both then reload the data
 * instead of editing the list.
 */
package com.miremex.views.database.editor.action;

import com.miremex.database.ALDB;
import com.miremex.database.DatabaseManager;
import com.miremex.ui.ActionsMessages;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.command.SQLTableEditorCommand;
import com.miremex.views.database.editor.data.RowRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;

public class DeleteRowsCommand extends SQLTableEditorCommand {
	private final Map<Integer, RowRecord> rowRecords;

	public DeleteRowsCommand(ISQLTableEditor tableEditor, Map<Integer, RowRecord> rowRecords) {
		super(tableEditor);
		this.rowRecords = rowRecords;
	}

	@Override
	public void execute() {
		deleteRows();
		List<RowRecord> data = getTableEditor().getData();
		List<Integer> rowsList = new ArrayList<>(rowRecords.keySet());
		// remove from the highest index down so earlier removals don't shift later ones
		rowsList.sort(Collections.reverseOrder());
		// Example: for keys {2, 5}, index 5 is removed first and then 2; in ascending order the
		// record at 5 would already have moved to 4 after removing 2.
		for (Integer index : rowsList) {
			data.remove((int) index);
		}
	}

	protected void deleteRows() {
		// Rows are identified by their id-column value; the Optional is read with get, so the
		// structure must have an id column or this throws NoSuchElementException.
		final int alIdIndex = getTableEditor().getStructure().getAlIdColumnIndex().get();
		showMessageIfNotOK(dbData().deleteRowsFromTable(getElement(),
				rowRecords.values().stream().map(r -> r.getValue(alIdIndex)).toArray()));
	}

	/**
	 * The list entries were removed in execute, so the rows come back through a reload from the
	 * database, not by reinserting at their old indexes.
	 */
	@Override
	public void undo() {
		reinsertRows();
		getTableEditor().updateData();
	}

	@Override
	public void redo() {
		deleteRows();
		getTableEditor().updateData();
	}

	@Override
	public String getCommandName() {
		return ActionsMessages.DeleteRows;
	}

	private void reinsertRows() {
		// A SQLException is shown in an information dialog, and undo still reloads the data
		// afterwards.
		try {
			ALDB.data(DatabaseManager.global()).insertFullRows(
					getElement(),
					rowRecords.values().iterator(),
					getTableEditor().getStructure());
		} catch (SQLException e) {
			MessageDialog.openInformation(null, "MireMex", e.getLocalizedMessage());
		}
	}

}
