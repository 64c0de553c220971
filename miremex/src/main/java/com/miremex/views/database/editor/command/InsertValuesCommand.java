/*
 * Pastes a block of values into the table from a start column and row: existing rows in the range
 * are updated and extra data rows are inserted as new rows. Execute snapshots the affected rows,
 * writes, reloads the editor data and selects the pasted block. Undo writes the original rows back
 * and deletes trailing rows; redo rewrites the updated copies from the last execute. Execute must
 * therefore run before undo or redo.
 */
package com.miremex.views.database.editor.command;

import com.miremex.database.editor.IRowRecord;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.ui.ActionsMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.RowRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.javatuples.Pair;

public abstract class InsertValuesCommand<T> extends SQLTableEditorCommand
{
	/**
	 * Each inner list is one row; its items go to the insert columns in order.
	 */
	private final List<List<T>> data;
	private final int startColumnIndex;
	private final int startRowIndex;
	/**
	 * Editor records indexed by row; startRowIndex is an index into this list.
	 */
	private final List<RowRecord> records;
	/**
	 * Filled by captureRecords: position i holds the changed copy here and the untouched record in
	 * originalRows.
	 */
	private List<IRowRecord> updatedRows;
	private List<IRowRecord> originalRows;
	private final List<Integer> columnIndexes;

	protected InsertValuesCommand(ISQLTableEditor tableEditor, List<List<T>> data, int startColumnIndex, int startRowIndex, List<RowRecord> records)
	{
		super(tableEditor);
		this.data = data;
		this.startColumnIndex = startColumnIndex;
		this.startRowIndex = startRowIndex;
		this.records = records;
		// The width comes from the first data row, so an empty data list throws
		// IndexOutOfBoundsException.
		this.columnIndexes = selectInsertColumns(startColumnIndex, data.get(0).size(), tableEditor.getStructure());
	}

	@Override
	public String getCommandName()
	{
		return ActionsMessages.editValuesCommandName;
	}

	@Override
	public void execute()
	{
		// Must come first, because writeData uses updatedRows to decide which data rows are
		// inserts.
		captureRecords();
		SelectionLayer layer = getTableEditor().getSelectionLayer();
		try
		{
			Pair<Integer, Integer> modifiedData = writeData();
			getTableEditor().updateData();
			// The first cell is selected plainly, then the end cell with the shift and control
			// flags to extend the selection. Example: start column 2, three insert columns, four
			// rows from row 5 selects columns 2 to 4 (capped at the last column) over rows 5 to 8.
			layer.doCommand(new SelectCellCommand(layer, layer.getColumnPositionByIndex(startColumnIndex), startRowIndex, false, false));
			layer.doCommand(new SelectCellCommand(layer, layer.getColumnPositionByIndex(getEndColumnPosition(startColumnIndex, modifiedData)), startRowIndex + modifiedData.getValue1() - 1, true, true));
		}
		catch (SQLException e)
		{
			MessageDialog.openInformation(null, "MireMex", e.getLocalizedMessage());
			ErrorHandlingUtils.log(e);
		}
	}

	@Override
	public void undo()
	{
		int lastRow = records.size() - 1;
		int newRowCount = data.size() - (lastRow - startRowIndex);
		try
		{
			// Receives the number of trailing rows to remove and the original records to write
			// back for the insert columns.
			dbData().deleteAndUpdate(getElement(), newRowCount, originalRows.iterator(), columnIndexes, getTableEditor().getStructure());
			getTableEditor().updateData();
		}
		catch (SQLException e)
		{
			MessageDialog.openInformation(null, "MireMex", e.getLocalizedMessage());
			ErrorHandlingUtils.log(e);
		}
	}

	@Override
	public void redo()
	{
		try
		{
			// Reuses updatedRows from the last execute and leaves the selection as it is.
			writeData();
			getTableEditor().updateData();
		}
		catch (SQLException e)
		{
			MessageDialog.openInformation(null, "MireMex", e.getLocalizedMessage());
			ErrorHandlingUtils.log(e);
		}
	}

	/**
	 * Converts one raw cell value for the given target column index.
	 */
	abstract BiFunction<T, Integer, Object> getValueFunction();

	private Pair<Integer, Integer> writeData() throws SQLException
	{
		SQLTableStructure tableInfo = getTableEditor().getStructure();
		// Data rows past the count of updated rows become new records. Example: five data rows
		// with three rows updated makes data rows 3 and 4 inserts.
		Iterator<IRowRecord> insertRecords = data.subList(updatedRows.size(), data.size())
				.stream()
				.map(rowData -> (IRowRecord) fillRecord(new RowRecord(new Object[tableInfo.getColumnCount()]), rowData))
				.iterator();
		dbData().updateAndInsert(getElement(), updatedRows.iterator(), insertRecords, columnIndexes, tableInfo);
		// Returns the insert column count and data row count, used to size the selection.
		return new Pair<>(columnIndexes.size(), data.size());
	}

	/**
	 * Walks right from the start column, skipping auto-increment columns, until columnCount
	 * columns are found or the table ends. Example: start 1, width 3, column 2 auto-increment
	 * gives [1, 3, 4].
	 */
	private static List<Integer> selectInsertColumns(int startColumnIndex, int columnCount, SQLTableStructure tableInfo)
	{
		List<Integer> columns = new ArrayList<>();
		for (int i = startColumnIndex; i < tableInfo.getColumnCount(); i++)
		{
			if (columns.size() >= columnCount)
			{
				break;
			}
			if (!tableInfo.isAutoIncrement(i))
				columns.add(i);
		}
		return columns;
	}

	private void captureRecords()
	{
		updatedRows = new ArrayList<>();
		originalRows = new ArrayList<>();
		// Pairs records from startRowIndex with data rows until either runs out. New records are
		// skipped, and their data rows are not counted as updates.
		for (int rowIndex = startRowIndex, dataIndex = 0; rowIndex < records.size() && dataIndex < data.size(); rowIndex++, dataIndex++)
		{
			RowRecord record = records.get(rowIndex);
			if (record.isNew())
			{
				continue;
			}
			List<T> rowData = data.get(dataIndex);
			// Cloned so the original keeps the old values for undo.
			RowRecord updatedRow = record.clone();
			fillRecord(updatedRow, rowData);
			updatedRows.add(updatedRow);
			originalRows.add(record);
		}
	}

	private RowRecord fillRecord(RowRecord record, List<T> rowData)
	{
		SQLTableStructure tableInfo = getTableEditor().getStructure();
		for (int i = 0; i < columnIndexes.size(); i++)
		{
			int columnIndex = columnIndexes.get(i);
			DatabaseJDBCType jdbcType = tableInfo.getColumnType(columnIndex);
			T value = null;
			try
			{
				// A row shorter than the column list logs the error and leaves that column's value
				// null.
				value = rowData.get(i);
			}
			catch (IndexOutOfBoundsException e)
			{
				ErrorHandlingUtils.log(e);
			}
			// If value is null, null is set as the value
			Object updateValue = null;
			// Null items skip conversion and are stored as null.
			if (value != null)
			{
				updateValue = getValueFunction().apply(value, columnIndex);
			}
			record.setValue(columnIndex, updateValue, jdbcType);
		}
		return record;
	}

	private static String[] getColumnNames(List<Integer> insertColumns, SQLTableStructure tableInfo)
	{
		String[] columns = new String[insertColumns.size()];
		for (int i = 0; i < insertColumns.size(); i++)
		{
			// Names come out in the same order as the given indexes.
			columns[i] = tableInfo.getColumnName(insertColumns.get(i));
		}
		return columns;
	}

	public int getStartColumnIndex()
	{
		return startColumnIndex;
	}

	public List<List<T>> getData()
	{
		return data;
	}

	private IDisplayConverter[] getDisplayConverters(NatTable table, int columnCount, int columnIndex)
	{
		IDisplayConverter[] converters = new IDisplayConverter[columnCount];
		for (int i = 0; i < columnCount; i++)
		{
			// Looks up the normal-mode display converter registered under the label COLUMN_
			// followed by each consecutive column index.
			converters[i] = table.getConfigRegistry().getSpecificConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, DisplayMode.NORMAL, "COLUMN_" + (columnIndex + i));
		}
		return converters;
	}

	private int getEndColumnPosition(int startColumnIndex, Pair<Integer, Integer> modifiedData)
	{
		// The last column of the pasted block, capped at the table's last column.
		return Math.min(startColumnIndex + modifiedData.getValue0() - 1, getTableEditor().getNatTable().getColumnCount() - 1);
	}
}
