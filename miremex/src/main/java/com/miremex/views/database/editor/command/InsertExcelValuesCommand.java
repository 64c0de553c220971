/*
 * Pastes rows of spreadsheet cell pairs into the table through the insert-values base command.
 * Each cell is turned into the column's Java type before it is written.
 */
package com.miremex.views.database.editor.command;

import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.RowRecord;

import java.util.List;
import java.util.function.BiFunction;

import org.javatuples.Pair;

public class InsertExcelValuesCommand extends InsertValuesCommand<Pair<Integer, Object>>
{
	private final BiFunction<Pair<Integer, Object>, Integer, Object> valueFunction;

	public InsertExcelValuesCommand(ISQLTableEditor tableEditor, List<List<Pair<Integer, Object>>> data, int startColumnIndex, int startRowIndex, List<RowRecord> records)
	{
		super(tableEditor, data, startColumnIndex, startRowIndex, records);
		// Built once, from the structure the editor has when the command is created, and reused by
		// every execute and redo.
		valueFunction = new ExcelValueToSQLConverter(tableEditor.getStructure());
	}

	@Override
	BiFunction<Pair<Integer, Object>, Integer, Object> getValueFunction()
	{
		return valueFunction;
	}
}
