/*
 * Base class for table editor commands. It holds the editor and gives subclasses the database data
 * accessor, the table element taken from the editor input, and a dialog for a failed status.
 */
package com.miremex.views.database.editor.command;

import com.miremex.database.ALDB;
import com.miremex.database.DatabaseDataAccessor;
import com.miremex.database.DatabaseManager;
import com.miremex.objectmodel.commands.IBasicCommand;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.util.Status;
import com.miremex.views.database.editor.IDatabaseTableEditorInput;
import com.miremex.views.database.editor.ISQLTableEditor;

import org.eclipse.jface.dialogs.MessageDialog;

public abstract class SQLTableEditorCommand implements IBasicCommand
{
	private final ISQLTableEditor tableEditor;

	protected SQLTableEditorCommand(ISQLTableEditor tableEditor)
	{
		this.tableEditor = tableEditor;
	}

	public ISQLTableEditor getTableEditor()
	{
		return tableEditor;
	}

	protected DatabaseDataAccessor dbData()
	{
		// Looked up on each call rather than stored in the command.
		return ALDB.data(DatabaseManager.global());
	}

	protected OMAbstractDatabaseTable<?> getElement()
	{
		return getEditorInput().getElement();
	}

	protected IDatabaseTableEditorInput<? extends OMAbstractDatabaseTable<?>> getEditorInput()
	{
		IDatabaseTableEditorInput<? extends OMAbstractDatabaseTable<?>> input = getTableEditor().getTableEditorInput();
		return input;
	}

	protected static void showMessageIfNotOK(Status status)
	{
		// An OK status shows nothing; any other status shows its message in an information dialog.
		if (!status.isOK())
		{
			MessageDialog.openInformation(null, "MireMex", status.getMessage());
		}
	}

}
