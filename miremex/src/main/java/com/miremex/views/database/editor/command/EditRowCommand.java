/*
 * Abstract base for commands that change one cell of one table row. It holds the row record, the
 * column index within it and the value to write, and exposes them to subclasses through getters.
 */
package com.miremex.views.database.editor.command;

import com.miremex.views.database.editor.ISQLTableEditor;
import com.miremex.views.database.editor.data.RowRecord;

public abstract class EditRowCommand extends SQLTableEditorCommand
{
	private RowRecord record;
	private int columnIndex;
	private Object newValue;

	protected EditRowCommand(ISQLTableEditor tableEditor, RowRecord record, int columnIndex, Object newValue)
	{
		super(tableEditor);
		this.record = record;
		this.columnIndex = columnIndex;
		this.newValue = newValue;
	}

	public RowRecord getRecord()
	{
		return record;
	}

	public int getColumnIndex()
	{
		return columnIndex;
	}

	public Object getNewValue()
	{
		return newValue;
	}
}
