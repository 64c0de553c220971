/*
 * Writes one value per column into every selected cell of the rows held by a selection info,
 * leaving unselected cells in those rows unchanged. Execute snapshots the rows keyed by their id
 * value, then writes. Undo restores the selected cells from that snapshot. New records are
 * inserted, or counted and deleted again on undo, unless the value function is
 * NULL_VALUE_FUNCTION; existing records are updated. The database is written first, and only after
 * that succeeds are the in-memory records changed.
 */
package com.miremex.views.database.editor.command;

import com.miremex.database.editor.IRowRecord;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.ui.ActionsMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.action.NatTableSelectionInfoHolder;
import com.miremex.views.database.editor.data.RowRecord;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;

public class SetValueToAllSelectedCellsCommand extends SQLTableEditorCommand
{
	/**
	 * Compared by identity in updateRecords; passing this instance means no new records are
	 * inserted.
	 */
	public static Function<Integer, Object> NULL_VALUE_FUNCTION = c -> null;
	private final NatTableSelectionInfoHolder selectionInfo;
	/**
	 * Maps a column index to the value every selected cell of that column receives.
	 */
	private final Function<Integer, Object> valueFunction;
	/**
	 * Snapshot copies filled by execute and read by undo.
	 */
	private Map<Object, RowRecord> recordsById;

	public SetValueToAllSelectedCellsCommand(ISQLTableEditor tableEditor, NatTableSelectionInfoHolder selectionInfo, Function<Integer, Object> valueFunction)
	{
		super(tableEditor);
		this.selectionInfo = selectionInfo;
		this.valueFunction = valueFunction;
	}

	@Override
	public void redo()
	{
		// Redo takes a fresh snapshot of the current rows before writing again.
		execute();
	}

	@Override
	public void undo()
	{
		SQLTableStructure tableInfo = getTableEditor().getStructure();
		BiConsumer<RowRecord, Integer> updater = (record, columnIndex) -> {
			Set<Integer> unselected = selectionInfo.getUnselectedColumns().get(record);
			if (unselected != null && unselected.contains(columnIndex))
			{
				return;
			}
			Object value = getOriginalValue(tableInfo, record, columnIndex);
			record.setValue(columnIndex, value, tableInfo.getColumnType(columnIndex));
		};

		// For the database copy, every listed column takes the snapshot value; unselected cells
		// still match it because execute kept them.
		BiFunction<RowRecord, Integer, Object> originalValue = (r, c) -> getOriginalValue(tableInfo, r, c);
		updateRecords(originalValue, updater, true);
	}

	@Override
	public void execute()
	{
		Integer columnIndex = getTableEditor().getStructure().getAlIdColumnIndex().get();
		// Each updated record needs a distinct id value, since Collectors.toMap throws
		// IllegalStateException on duplicate keys.
		recordsById = selectionInfo.getUpdatedRecords().stream().collect(Collectors.toMap(r -> r.getValue(columnIndex), r -> r.clone()));
		doIt();
	}

	protected void doIt()
	{
		// Used for the database copy: unselected cells keep the current value, and selected cells
		// get the new one.
		BiFunction<RowRecord, Integer, Object> valueFunction = (record, columnIndex) -> {
			Set<Integer> unselected = selectionInfo.getUnselectedColumns().get(record);
			if (unselected != null && unselected.contains(columnIndex))
			{
				// keep not selected columns untouched
				return record.getValue(columnIndex);
			}
			else
			{
				return this.valueFunction.apply(columnIndex);
			}
		};
		SQLTableStructure structure = getTableEditor().getStructure();
		// Then the same rule is applied to the in-memory record.
		updateRecords(valueFunction, (record, columnIndex) -> {
			Set<Integer> unselected = selectionInfo.getUnselectedColumns().get(record);
			if (unselected != null && unselected.contains(columnIndex))
			{
				return;
			}
			Object valueToSet = this.valueFunction.apply(columnIndex);
			record.setValue(columnIndex, valueToSet, structure.getColumnType(columnIndex));
		}, false);
	}

	@Override
	public String getCommandName()
	{
		return ActionsMessages.editValuesCommandName;
	}

	private Object getOriginalValue(SQLTableStructure tableInfo, RowRecord record, Integer columnIndex)
	{
		// A record whose id was not captured by execute yields a null snapshot here.
		Integer idColumnIndex = tableInfo.getAlIdColumnIndex().get();
		Object id = record.getValue(idColumnIndex);
		RowRecord originalRecord = recordsById.get(id);
		Object value = originalRecord.getValue(columnIndex);
		return value;
	}

	private boolean updateRecords(
			BiFunction<RowRecord, Integer, Object> valueFunction,
			BiConsumer<RowRecord, Integer> recordUpdater,
			boolean undo)
	{
		// A one-element array so the lambda in peek can set it.
		boolean[] shouldRefresh = new boolean[] { false };
		SQLTableStructure tableInfo = getTableEditor().getStructure();
		List<Integer> columnIndexes = selectionInfo.getColumnIndexes();
		List<RowRecord> updatedRecords = selectionInfo.getUpdatedRecords();
		Function<RowRecord, IRowRecord> mapper = rec -> buildUpdatedRecord(rec, valueFunction, columnIndexes, tableInfo);
		Iterator<IRowRecord> insertRecords;
		// The refresh flag is set in peek, so it becomes true only when new records are actually
		// pulled from the iterator.
		if (this.valueFunction != NULL_VALUE_FUNCTION)
		{
			// new records get inserted, or deleted again on undo; the table data must be reloaded
			// afterwards
			insertRecords = updatedRecords.stream()
					.filter(RowRecord::isNew)
					.map(mapper)
					.peek(r -> shouldRefresh[0] = true)
					.iterator();
		}
		else
		{
			insertRecords = Stream.<IRowRecord> empty().iterator();
		}
		Iterator<IRowRecord> updateRecords = updatedRecords.stream()
				.filter(r -> !r.isNew())
				.map(mapper)
				.iterator();
		try
		{
			if (undo)
			{
				// the new records that execute inserted are the table's last rows; they are deleted
				int insertedCount = 0;
				// Counting drains the iterator, so each new record is mapped and the refresh flag
				// is set; the count is zero with NULL_VALUE_FUNCTION.
				for (; insertRecords.hasNext(); insertRecords.next())
				{
					insertedCount++;
				}
				dbData().deleteAndUpdate(getElement(), insertedCount, updateRecords, columnIndexes, tableInfo);
			}
			else
			{
				// Both iterators are lazy; records are mapped only as the accessor consumes them.
				dbData().updateAndInsert(
						getElement(),
						updateRecords,
						insertRecords,
						columnIndexes,
						tableInfo);
			}
			// Reached only when the database call succeeds; on SQLException the in-memory records
			// keep their old values and false is returned.
			for (RowRecord record : updatedRecords)
			{
				for (Integer integer : columnIndexes)
				{
					recordUpdater.accept(record, integer);
				}
			}
		}
		catch (SQLException e)
		{
			MessageDialog.openInformation(null, "MireMex", e.getLocalizedMessage());
			ErrorHandlingUtils.log(e);
			return false;
		}
		if (shouldRefresh[0])
		{
			getTableEditor().updateData();
		}
		return true;
	}

	private static IRowRecord buildUpdatedRecord(RowRecord currentRecord, BiFunction<RowRecord, Integer, Object> valueFunction, List<Integer> columnIndexes, SQLTableStructure tableInfo)
	{
		// A copy, so the value function still reads the unchanged current record.
		RowRecord updatedRecord = currentRecord.clone();
		for (int i = 0; i < columnIndexes.size(); i++)
		{
			Integer columnIndex = columnIndexes.get(i);
			Object valueToSet = valueFunction.apply(currentRecord, columnIndex);
			updatedRecord.setValue(columnIndex, valueToSet, tableInfo.getColumnType(columnIndex));
		}
		return updatedRecord;
	}
}
