/*
 * Pastes clipboard contents into the table as one undoable command. The paste origin is the
 * top-left corner of the current selection, moved to the nearest editable column. Excel clipboard
 * data is preferred, with tab-separated text as the fallback. A single clipboard value is written
 * to every selected cell, a block is inserted starting at the origin, and nothing runs if there is
 * no editable column or no clipboard data.
 */
package com.miremex.views.database.editor.action;

import com.miremex.components.ComponentUtils;
import com.miremex.database.DatabaseGUIUtils;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.engine.TableTransferable;
import com.miremex.internal.util.PairUtils;
import com.miremex.objectmodel.commands.IBasicCommand;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.command.CommandDecorator;
import com.miremex.views.database.editor.command.ExcelValueToSQLConverter;
import com.miremex.views.database.editor.command.InsertExcelValuesCommand;
import com.miremex.views.database.editor.command.InsertStringValuesCommand;
import com.miremex.views.database.editor.command.SetValueToAllSelectedCellsCommand;
import com.miremex.views.database.editor.command.StringToSQLConverter;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.RowRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.javatuples.Pair;

public class NatTablePasteAction implements Runnable {
	/**
	 * Splits one clipboard line into its cells at each tab.
	 */
	private static final Pattern tabPattern = Pattern.compile("\\t");
	private final ISQLTableEditor editor;
	/**
	 * startColumn and startRow are set by findSelectionOrigin on every paste and read right after
	 * it.
	 */
	private int startColumn;
	private int startRow;

	public NatTablePasteAction(ISQLTableEditor editor) {
		this.editor = editor;
	}

	@Override
	public void run() {
		IBasicCommand command = createPasteCommand();
		if (command == null) {
			return;
		}
		// The command is wrapped together with editor::refresh and run through the editor's stack,
		// so the paste can be undone.
		CommandDecorator decorator = new CommandDecorator(command, editor::refresh);
		editor.getCommandStack().execute(decorator);
	}

	private IBasicCommand createPasteCommand() {
		IBatchedList<RowRecord> data = editor.getData();
		findSelectionOrigin();
		int pasteColumn = findPasteColumn(startColumn);
		if (pasteColumn == -1) {
			return null;
		}
		int pasteRow = startRow;

		// Excel data is used when it is present and non-empty; otherwise the plain-text clipboard
		// is read.
		List<List<Pair<Integer, Object>>> excelData = readExcelClipboard();
		return hasData(excelData) ?
				createExcelPasteCommand(data, pasteColumn, pasteRow, excelData) :
				createStringPasteCommand(data, pasteColumn, pasteRow);
	}

	private IBasicCommand createStringPasteCommand(List<RowRecord> data, int pasteColumn, int pasteRow) {
		final List<List<String>> stringData = readClipboardRows();
		if (hasData(stringData)) {
			if (isSingleCell(stringData)) {
				// The converter receives the target row, so the one clipboard string is converted
				// separately for each selected cell.
				final Function<Integer, Object> command = (row) -> new StringToSQLConverter(editor).apply(stringData.get(0).get(0), row);
				return new SetValueToAllSelectedCellsCommand(editor, new NatTableSelectionInfoHolder(editor), command);
			}
			final InsertStringValuesCommand command = new InsertStringValuesCommand(editor, stringData, pasteColumn, pasteRow, data);
			return command;
		}
		return null;
	}

	private IBasicCommand createExcelPasteCommand(List<RowRecord> data, int pasteColumn, int pasteRow, List<List<Pair<Integer, Object>>> excelData) {
		if (isSingleCell(excelData)) {
			final Function<Integer, Object> command = (row) -> new ExcelValueToSQLConverter(editor.getStructure()).apply(excelData.get(0).get(0), row);
			return new SetValueToAllSelectedCellsCommand(editor, new NatTableSelectionInfoHolder(editor), command);
		}
		final InsertExcelValuesCommand command = new InsertExcelValuesCommand(editor, excelData, pasteColumn, pasteRow, data);
		return command;
	}

	/**
	 * False for null, for no rows, or for an empty first row; later rows are not checked.
	 */
	private boolean hasData(List<? extends Collection> data) {
		return data != null && data.size() != 0 && data.get(0) != null && data.get(0).size() != 0;
	}

	/**
	 * The origin is the smallest column position and the smallest row index over the selected
	 * cells: cells at (3, 7) and (1, 9) give column 1 and row 7, and no selection gives (0, 0). If
	 * NoSuchElementException is thrown, the column falls back to 0.
	 */
	private void findSelectionOrigin() {
		SelectionLayer selectionLayer = editor.getSelectionLayer();
		startColumn = Integer.MAX_VALUE;
		startRow = Integer.MAX_VALUE;
		try {
			Collection<ILayerCell> cells = selectionLayer.getSelectedCells();
			if (cells.size() != 0) {
				for (ILayerCell cell : cells) {
					startColumn = Math.min(startColumn, cell.getColumnPosition());
					startRow = Math.min(startRow, cell.getRowIndex());
				}
			} else {
				startColumn = 0;
				startRow = 0;
			}
		} catch (NoSuchElementException ignore) {
		}
		if (startColumn == Integer.MAX_VALUE) {
			startColumn = 0;
		}
	}

	private boolean isSingleCell(List<? extends Collection> data) {
		if (data.size() == 1 && data.get(0).size() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Searches from the preferred column first and then from column 0; -1 means the table has no
	 * editable column, and the paste is dropped.
	 */
	private int findPasteColumn(int preferredColumn) {
		int newColumn = nextEditableColumn(preferredColumn);
		if (newColumn == -1) {
			newColumn = nextEditableColumn(0);
		}
		return newColumn;
	}

	private List<List<Pair<Integer, Object>>> readExcelClipboard() {
		List<List<Pair<Integer, Object>>> data = null;
		byte[] rawData = TableTransferable.getExcelClipboardData();
		if (rawData != null) {
			data = PairUtils.toNestedJavatuples(TableTransferable.getExcelData(rawData));
		}
		return data;
	}

	/**
	 * When the id column is hidden and lies at or before the start, the start moves one column
	 * right to step over it; auto-increment columns are then skipped. Example: with a hidden id at
	 * 0, column 1 auto-increment and column 2 plain, start 0 becomes 1, column 1 is skipped, and 2
	 * is returned.
	 */
	private int nextEditableColumn(int preferredStartColumn) {
		SQLTableStructure structure = editor.getStructure();
		int nextColumn = preferredStartColumn;
		if (!DatabaseGUIUtils.isAlIdColumnShown() && structure.getAlIdColumnIndex().isPresent()) {
			if (structure.getAlIdColumnIndex().get() <= nextColumn) {
				nextColumn++;
			}
		}
		for (int column = nextColumn; column < structure.getColumnCount(); column++) {
			if (!structure.isAutoIncrement(column)) {
				return column;
			}
		}
		return -1;
	}

	private List<List<String>> readClipboardRows() {
		// Lines are split on the platform line separator and blank lines are dropped;
		// Pattern.split drops trailing empty strings, so a line ending in empty cells yields a
		// shorter row.
		String[] values = ComponentUtils.getClipboardData(System.lineSeparator());
		List<List<String>> data = new ArrayList<>();
		for (String line : values) {
			if (line.trim().length() == 0) {
				continue;
			}
			data.add(Arrays.asList(tabPattern.split(line)));
		}
		return data;
	}
}
