/*
 * Sets every selected cell to null through the shared editor utility, using the selection snapshot
 * taken when the action runs.
 */
package com.miremex.views.database.editor.action;

import com.miremex.views.database.editor.DatabaseTableEditorUtils;
import com.miremex.views.database.editor.ISQLTableEditor;

public class NatTableDeleteValuesAction extends NatTableSelectionDependentAction {

    public NatTableDeleteValuesAction(ISQLTableEditor tableEditor) {
        super(tableEditor);
    }

    @Override
    public void runImpl() {
    	DatabaseTableEditorUtils.executeSetNullValuesCommand(getTableEditor(), getSelectionInfoHolder());
    }
}
