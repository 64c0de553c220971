/*
 * A database manager whose init registers no listener for stopped experiments.
 */
package com.miremex.database;

import com.miremex.objectmodel.elements.WorkspaceContext;

public class ExportDatabaseManager extends DatabaseManager {

	public ExportDatabaseManager(WorkspaceContext context) {
		super(context, false);
	}

}
