/*
 * Editor input for a database view element. It reuses the table-input base and supplies a fixed
 * tooltip and the DatabaseViewEditor factory id.
 */
package com.miremex.views.database.editor;

import com.miremex.objectmodel.elements.database.OMDatabaseView;

public class DatabaseViewEditorInput extends MireMexTableEditorInput<OMDatabaseView> {
	public DatabaseViewEditorInput(OMDatabaseView view) {
		super(view);
	}

	@Override
	public String getToolTipText() {
		return "Database query";
	}
	@Override
	public String getFactoryId() {
		return "com.miremex.views.database.editor.DatabaseViewEditor";
	}
}
