/*
 * Column accessor that NatTable uses to read and write RowRecord cells. Reads go straight to the
 * row. Each accepted write runs on the editor's command stack, as an InsertRowCommand for a row
 * flagged new and an UpdateRowCommand otherwise, and then clears the table's filters.
 */
package com.miremex.views.database.editor;

import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.views.database.editor.command.InsertRowCommand;
import com.miremex.views.database.editor.command.UpdateRowCommand;
import com.miremex.views.database.editor.data.RowRecord;
import com.miremex.views.database.editor.filter.ClearFilterSourceCommand;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;

public class SQLTableColumnValueAccessor implements IColumnPropertyAccessor<RowRecord> {

	private final ISQLTableEditor editor;

	public SQLTableColumnValueAccessor(ISQLTableEditor editor) {
		this.editor = editor;
	}

	@Override
	public Object getDataValue(RowRecord rowObject, int columnIndex) {
		return rowObject.getValue(columnIndex);
	}

	@Override
	public void setDataValue(RowRecord rowObject, int columnIndex, Object newValue) {
		if (canSkipUpdate(rowObject, columnIndex, newValue)) {
			return;
		}
		if (rowObject.isNew()) {
			editor.getCommandStack().execute(new InsertRowCommand(editor, rowObject, columnIndex, newValue));
		} else {
			editor.getCommandStack().execute(new UpdateRowCommand(editor, rowObject, columnIndex, newValue));
		}
		clearFilters();
	}

	/**
	 * Writes are dropped for autoincrement columns, for null into a NOT NULL model column, and for
	 * a value equal to the current non-null value. Writing null over null is not dropped.
	 */
	private boolean canSkipUpdate(RowRecord rowObject, int columnIndex, Object newValue) {
		SQLTableStructure structure = editor.getStructure();
		if (structure.isAutoIncrement(columnIndex)) {
			return true;
		}
		if (newValue == null) {
			Object column = editor.getTableEditorInput().getElement().getColumns().get(columnIndex);
			if (column instanceof OMDatabaseColumn && ((OMDatabaseColumn)column).isNotNull()) {
				return true;
			}
		}
		if (rowObject.getValue(columnIndex) != null && rowObject.getValue(columnIndex).equals(newValue)) {
			return true;
		}
		return false;
	}

	@Override
	public int getColumnCount() {
		// The count comes from the model element's columns, not from the loaded structure.
		return editor.getTableEditorInput().getElement().getColumns().size();
	}

	@Override
	public String getColumnProperty(int index) {
		return editor.getStructure().getColumnName(index);
	}

	@Override
	public int getColumnIndex(String propertyName) {
		int idx = editor.getStructure().getColumnNames().indexOf(propertyName);
		// An unknown property name maps to column 0, not -1.
		return (idx >= 0) ? idx : 0;
	}

	private void clearFilters() {
		editor.getNatTable().doCommand(new ClearFilterSourceCommand());
	}
}
