package com.miremex.ui;

import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;

/**
 * Makes the internal key column al_id that every table imported into the model database gets
 * first: an auto-increment integer, which the import and the export leave out of the copied
 * columns.
 */
public class AlIdColumnFactory {

	private AlIdColumnFactory() {
	}

	public static DatabaseColumn create(OMDatabaseTable table) {
		DatabaseColumn column = ElementCreator.create(DatabaseColumn.class, table);
		column.setName("al_id");
		column.setType(new DatabaseColumnTypeSQL("INTEGER"));
		column.setAutoIncrement(true);
		return column;
	}
}
