/*
 * Renames the custom type name of one column through the database processor, setting the new name
 * on execute and the old one on undo. It has no validation step of its own and wraps each
 * SQLException in a RuntimeException.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.ALDB;
import com.miremex.database.DatabaseOMProcessor;
import com.miremex.objectmodel.commands.AbstractCommand;
import com.miremex.objectmodel.commands.IDatabaseCommand;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.sql.SQLException;
import java.util.Set;

public class RenameCustomTypeCommand extends AbstractCommand implements IDatabaseCommand{
	
	private final OMDatabaseColumn column;
	private final String oldName;
	private final String newName;

	public RenameCustomTypeCommand(final OMDatabaseColumn column, String oldName, String newName) {
		this.column = column;
		this.oldName = oldName;
		this.newName = newName;
	}

	@Override
	public void undo() {
		try {
			dbOM().setCustomTypeName(column, oldName);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void execute() {
		try {
			dbOM().setCustomTypeName(column, newName);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(column);
	}

	/**
	 * Looks up the processor from the column's workspace context on every call instead of caching
	 * it.
	 */
	protected DatabaseOMProcessor dbOM() {
		return ALDB.om(WorkspaceContext.getFor(column).getDatabaseManager());
	}

}
