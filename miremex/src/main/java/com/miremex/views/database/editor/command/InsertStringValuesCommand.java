/*
 * Pastes rows of text into the table through the insert-values base command. Each string is
 * converted to a column value by a converter made from the table editor.
 */
package com.miremex.views.database.editor.command;

import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.RowRecord;

import java.util.List;
import java.util.function.BiFunction;

public class InsertStringValuesCommand extends InsertValuesCommand<String>
{
	private final StringToSQLConverter valueFunction;

	public InsertStringValuesCommand(ISQLTableEditor tableEditor, List<List<String>> data, int startColumnIndex, int startRowIndex, List<RowRecord> records)
	{
		super(tableEditor, data, startColumnIndex, startRowIndex, records);
		valueFunction = new StringToSQLConverter(getTableEditor());
	}

	@Override
	public BiFunction<String, Integer, Object> getValueFunction()
	{
		return valueFunction;
	}
}
