/*
 * Copies the selected columns of the selected, already stored records to the clipboard together
 * with each column's JDBC type number; NatTableCutAction builds on it.
 */
package com.miremex.views.database.editor.action;

import com.miremex.engine.Utilities;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.RowRecord;

import java.util.ArrayList;
import java.util.List;

public class NatTableCopyAction extends NatTableSelectionDependentAction {
	public NatTableCopyAction(ISQLTableEditor tableEditor) {
		super(tableEditor);
	}

	@Override
	public void runImpl() {
		copySelection();
	}

	private void copySelection() {
		List<Integer> types = new ArrayList<>();
		// One type number per selected column, in the same column order as the values of each row
		// below.
		for (Integer column : getSelectionInfoHolder().getColumnIndexes()) {
			types.add(getTableEditor().getStructure().getColumnType(column).getJDBCType().getVendorTypeNumber());
		}
		List<List<Object>> values = new ArrayList<>();
		for (RowRecord record : getSelectionInfoHolder().getUpdatedRecords()) {
			if (record.isNew()) {
				// New records are skipped; the records after them are still copied.
				continue;
			}
			List<Object> rowData = new ArrayList<>();
			for (Integer columnIndex : getSelectionInfoHolder().getColumnIndexes()) {
				rowData.add(record.getValue(columnIndex));
			}
			values.add(rowData);
		}
		// The clipboard is written only when the holder reports no unselected columns; otherwise
		// the action copies nothing.
		if (getSelectionInfoHolder().getUnselectedColumns().isEmpty()) {
			Utilities.copyToClipboard(values, types);
		}
	}
}
