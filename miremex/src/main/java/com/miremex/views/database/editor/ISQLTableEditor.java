/*
 * Editor contract that the table-editor helpers work against. It exposes the editor input, the
 * undoable command stack, the batched row list and its structure, and the NatTable with its
 * selection layer, plus update and refresh hooks. The value accessor, loading label and utility
 * commands use the editor only through this interface.
 */
package com.miremex.views.database.editor;

import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.objectmodel.commands.IBasicCommand;
import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.RowRecord;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;

public interface ISQLTableEditor {
	IDatabaseTableEditorInput<? extends OMAbstractDatabaseTable<?>> getTableEditorInput();

	ICommandStack<IBasicCommand> getCommandStack();

	IBatchedList<RowRecord> getData();
	void setData(IBatchedList<RowRecord> newData);

	SQLTableStructure getStructure();
	void setStructure(SQLTableStructure structure);

	NatTable getNatTable();
	SelectionLayer getSelectionLayer();

	void update();
	void updateData();

	void refresh();
}
