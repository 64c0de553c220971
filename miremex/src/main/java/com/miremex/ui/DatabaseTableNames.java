package com.miremex.ui;

import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables of the model's database that get a table class in the generated code.
 */
public final class DatabaseTableNames {

	private DatabaseTableNames() {
	}

	/**
	 * @return the names of the database's tables, in the database's order
	 */
	public static List<String> getTableNames(OMMireMexDatabase db) {
		List<String> names = new ArrayList<>();
		for (OMDatabaseTable table : db.getAllTables()) {
			names.add(table.getName());
		}
		return names;
	}
}
