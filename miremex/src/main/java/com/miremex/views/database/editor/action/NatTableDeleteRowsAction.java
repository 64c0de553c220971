/*
 * Deletes the rows under the current selection as one undoable command. Selected cells are reduced
 * to distinct row indexes, rows still marked new are left out, and the rest are mapped to their
 * records for a DeleteRowsCommand, which is run through the editor's stack together with the
 * editor's refresh.
 */
package com.miremex.views.database.editor.action;

import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.command.CommandDecorator;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.RowRecord;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

public class NatTableDeleteRowsAction implements Runnable {
	private final ISQLTableEditor tableEditor;

	public NatTableDeleteRowsAction(ISQLTableEditor tableEditor) {
		this.tableEditor = tableEditor;
	}

	@Override
	public void run() {
		final SelectionLayer selectionLayer = tableEditor.getSelectionLayer();
		IBatchedList<RowRecord> data = tableEditor.getData();
		// distinct is required because several selected cells share a row and Collectors.toMap
		// throws IllegalStateException on a duplicate key; new rows are filtered out before the
		// map is built.
		Map<Integer, RowRecord> rows = selectionLayer.getSelectedCells().stream()
				.map(ILayerCell::getRowIndex)
				.distinct()
				.filter(row -> !data.get(row).isNew())
				.collect(Collectors.toMap(Function.identity(), row -> data.get(row)));
		DeleteRowsCommand deleteRowsCommand = new DeleteRowsCommand(tableEditor, rows);
		CommandDecorator decorator = new CommandDecorator(deleteRowsCommand, tableEditor::refresh);
		tableEditor.getCommandStack().execute(decorator);
	}
}
