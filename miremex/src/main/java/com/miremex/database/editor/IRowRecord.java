package com.miremex.database.editor;

/**
 * A row of a table of the model database as the table editor holds it: its values by column
 * index.
 */
public interface IRowRecord {
	Object getValue(int columnIndex);
}
