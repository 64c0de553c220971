/*
 * Reloads a table editor's records whenever its sort or filter changes. The latest ORDER BY and
 * WHERE conditions are kept in fields, so each reload combines both, and either stays null until
 * its first event. updateData runs a select of all rows through DatabaseTableEditorUtils and
 * passes the result and its structure back to the editor.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.DatabaseSQLBuilder;
import com.miremex.views.database.editor.filter.FilterData;
import com.miremex.database.editor.SelectOrderBy;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.database.editor.SelectWhere;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.filter.IFilterChangedListener;
import com.miremex.views.database.editor.sort.ISortListener;

import java.util.Map;

import org.eclipse.nebula.widgets.nattable.sort.ISortModel;

public class EditorDataUpdater implements IDataUpdater, IFilterChangedListener, ISortListener {

	private final ISQLTableEditor tableEditor;

	private SelectWhere[] whereConditions = null;
	private SelectOrderBy[] orderByConditions = null;

	public EditorDataUpdater(ISQLTableEditor tableEditor) {
		this.tableEditor = tableEditor;
	}

	@Override
	public void updateData() {
		String tableName = tableEditor.getTableEditorInput().getElement().getName();
		SQLBatchedList newData = DatabaseTableEditorUtils.createRecords(tableEditor.getTableEditorInput(),
				new SelectQueryProperties(SelectQueryProperties.Type.ALL, null, tableName, whereConditions, orderByConditions));

		// A null result leaves the editor's current data and structure unchanged.
		if (newData != null) {
			tableEditor.setData(newData);
			tableEditor.setStructure(newData.getStructure());
		}
	}

	@Override
	public void onSort(ISortModel sortModel) {
		orderByConditions = sortModel.getSortedColumnIndexes().stream().map(columnIndex -> {
			// Table column indexes start at 0 while the ORDER BY uses 1-based column numbers, so
			// index 2 becomes "3".
			String columName = String.valueOf(columnIndex + 1);
			SelectOrderBy.Type direction;
			switch (sortModel.getSortDirection(columnIndex)) {
			case ASC:
			// An unsorted column is still ordered ascending.
			case NONE:
				direction = SelectOrderBy.Type.ASC;
				break;
			case DESC:
				direction = SelectOrderBy.Type.DESC;
				break;
			default:
				throw new IncompatibleClassChangeError();
			}
			return new SelectOrderBy(columName, direction);
		}).toArray(SelectOrderBy[]::new);
		updateData();
	}

	@Override
	public void onFilterChanged(Map<Integer, FilterData> filterDatas) {
		// Filters are turned into WHERE conditions against the editor's current structure, and the
		// stored sort order is reused.
		whereConditions = DatabaseSQLBuilder.createWhereConditions(tableEditor.getStructure(), filterDatas);
		updateData();
	}
}
