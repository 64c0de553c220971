/*
 * Inserts a new table row built from one edited cell plus the values already held in the row
 * record. Execute inserts the row, reads the last table row back into the record, marks the record
 * saved and appends a fresh blank record. Redo repeats the insert without the blank row. Undo
 * deletes the row by its id column value. The list of columns to insert is built on the first
 * insert and cached, so redo sends the same columns plus the id read back.
 */
package com.miremex.views.database.editor.command;

import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.util.Status;
import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.RowRecord;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;

public class InsertRowCommand extends EditRowCommand
{
	/**
	 * Cached unique and not-null columns that are not auto-increment; these always go into the
	 * insert.
	 */
	private List<Integer> requiredColumns = null;
	/**
	 * Built on first use, then extended by loadLastRow with the id column.
	 */
	private List<Integer> insertColumns;

	public InsertRowCommand(ISQLTableEditor tableEditor, RowRecord record, int columnIndex, Object newValue)
	{
		super(tableEditor, record, columnIndex, newValue);
	}

	@Override
	public void redo()
	{
		insertRow(false);
		getTableEditor().updateData();
		getTableEditor().refresh();
	}

	@Override
	public void undo()
	{
		ISQLTableEditor tableEditor = getTableEditor();
		// Undo relies on the id value that loadLastRow stored into the record after the insert.
		int index = tableEditor.getStructure().getAlIdColumnIndex().get();
		Status status = dbData().deleteRowsFromTable(getElement(), new Object[] { getRecord().getValue(index) });
		showMessageIfNotOK(status);
		tableEditor.updateData();
		tableEditor.refresh();
	}

	@Override
	public void execute()
	{
		insertRow(true);
	}

	private void insertRow(boolean addNextBlankRow)
	{
		SQLTableStructure tableInfo = getTableEditor().getStructure();
		List<Integer> columns = getInsertColumns(tableInfo);
		IDatabaseTableEditorInput input = getEditorInput();

		try
		{
			Object[] values = new Object[columns.size()];
			// Model columns are indexed with the same column indexes as the table structure.
			List<OMDatabaseColumn> omColumn = (List<OMDatabaseColumn>) getElement().getColumns();
			for (int i = 0; i < columns.size(); i++)
			{
				int columnIndex = columns.get(i);
				Object value = null;
				// The edited column takes the new value, and a column the record already fills
				// keeps that value. Any other column falls back to the model column's default when
				// that is non-empty, else to the JDBC type's default.
				if (columnIndex == getColumnIndex())
				{
					value = getNewValue();
				}
				else if (getRecord().getValue(columnIndex) != null)
				{
					value = getRecord().getValue(columnIndex);
				}
				else
				{
					OMDatabaseColumn column = omColumn.get(columnIndex);
					value = column.getDefaultValue() != null && !column.getDefaultValue().isEmpty() ? column.getDefaultValue() : tableInfo.getColumnType(columnIndex).getDefaultValue();
				}
				values[i] = value;
			}
			// Values are sent in the same order as the column list.
			dbData().insertPartialRow(getElement(), values, columns, tableInfo);
			// Reads the last table row back so values the database generated, such as the id,
			// appear in the record.
			loadLastRow();
			// Only on execute: the record stops being new and a blank record is appended for the
			// next entry. Redo skips this so no extra blank row appears.
			if (addNextBlankRow)
			{
				getRecord().setNew(false);
				addBlankRecord();
			}
		}
		catch (SQLIntegrityConstraintViolationException e1)
		{
			DatabaseTableEditorUtils.handleConstraintViolationException(getEditorInput(), e1);
		}
		catch (SQLException e)
		{
			MessageDialog.openInformation(null, "MireMex", DialogMessages.insertRowErrorMessage + ": " + e.getLocalizedMessage());
		}
	}

	/**
	 * Order: required columns, then the edited column if not already present, then every other
	 * column with a non-null record value. Example: required [0, 1], edit in column 3, record
	 * value in column 4 gives [0, 1, 3, 4].
	 */
	private List<Integer> getInsertColumns(SQLTableStructure tableInfo)
	{
		if (insertColumns == null)
		{
			insertColumns = new ArrayList<>(getRequiredColumns());
			if (!insertColumns.contains(getColumnIndex()))
			{
				insertColumns.add(getColumnIndex());
			}
			for (int i = 0; i < tableInfo.getColumnCount(); i++)
			{
				if (!insertColumns.contains(i))
				{
					if (getRecord().getValue(i) != null)
					{
						insertColumns.add(i);
					}
				}
			}
		}
		return insertColumns;
	}

	private void addBlankRecord()
	{
		// All values start as null.
		RowRecord record = new RowRecord(new Object[getTableEditor().getStructure().getColumnCount()]);
		record.setNew(true);
		getTableEditor().getData().add(record);
	}

	private List<Integer> getRequiredColumns()
	{
		if (requiredColumns == null)
		{
			requiredColumns = computeRequiredColumns();
		}
		return requiredColumns;
	}

	/**
	 * Unique columns come first, then not-null columns, both without auto-increment columns and
	 * without duplicates.
	 */
	private List<Integer> computeRequiredColumns()
	{
		List<Integer> columns = new ArrayList<>();
		SQLTableStructure tableInfo = getTableEditor().getStructure();
		for (Integer iIndex : tableInfo.getUniqueColumnIndexes())
		{
			final int index = iIndex.intValue();
			if (!tableInfo.isAutoIncrement(index))
			{
				columns.add(index);
			}
		}
		List<OMDatabaseColumn> omColumn = (List<OMDatabaseColumn>) getElement().getColumns();
		for (int index = 0; index < omColumn.size(); index++)
		{
			if (omColumn.get(index).isNotNull() && !columns.contains(index) && !tableInfo.isAutoIncrement(index))
			{
				columns.add(index);
			}
		}
		return columns;
	}

	private void loadLastRow()
	{
		SQLTableStructure structure = getTableEditor().getStructure();
		Object[] values = dbData().readLastRow(getElement(), structure);
		for (int i = 0; i < values.length; i++)
		{
			// Each read-back value is stored with its column's type.
			getRecord().setValue(i, values[i], structure.getColumnType(i));
		}
		int columnIndex;
		columnIndex = structure.getAlIdColumnIndex().get();
		// insertColumns is already built here because insertRow calls getInsertColumns first.
		// Adding the id makes redo insert the read-back id, since the record now holds a non-null
		// id value.
		if (!insertColumns.contains(columnIndex))
		{
			insertColumns.add(columnIndex);
		}
	}

	@Override
	public String getCommandName()
	{
		return ActionsMessages.insertRowCommandName;
	}

}
