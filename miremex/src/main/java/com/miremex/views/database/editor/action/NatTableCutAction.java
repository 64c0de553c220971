/*
 * Copies the selection first and then sets the selected cells to null through the shared command
 * utility.
 */
package com.miremex.views.database.editor.action;

import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.ISQLTableEditor;

public class NatTableCutAction extends NatTableCopyAction {
	public NatTableCutAction(ISQLTableEditor tableEditor) {
		super(tableEditor);
	}

	@Override
	public void runImpl() {
		super.runImpl();
		DatabaseTableEditorUtils.executeSetNullValuesCommand(getTableEditor(), getSelectionInfoHolder());
	}
}
