/*
 * Runs a sequence of child commands through CompoundCommand. After execute, redo or undo, whether
 * or not the children succeeded, the whole model is resynced from the database with
 * syncDatabaseToOM. Any child exception is rewrapped as a RuntimeException with the same message.
 * A sync failure is reported only when the children succeeded.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.ALDB;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.IDatabaseCommand;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;

import java.sql.SQLException;

public class DatabaseTransactionalCompoundCommand extends CompoundCommand implements IDatabaseCommand {

	/**
	 * Chooses the workspace context and the scope of the full resync done after each operation.
	 */
	private OMModel model;

	public DatabaseTransactionalCompoundCommand(String label, OMModel model) {
		super(label);
		this.model = model;
	}

	@Override
	public void execute() {
		RuntimeException e = null;
		try {
			super.execute();
		} catch (Exception e1) {
			// Catches every Exception, runtime ones included, so callers always get a
			// RuntimeException whose cause is the original error.
			e = new RuntimeException(e1.getMessage(), e1);
		} finally {
			try {
				ALDB.om(WorkspaceContext.getFor(model).getDatabaseManager()).syncDatabaseToOM(model);
			} catch (SQLException e1) {
				if (e == null) {
					e = new RuntimeException(e1.getMessage(), e1);
				}
			}
		}
		if (e != null) {
			throw e;
		}
	}

	@Override
	public void redo() {
		RuntimeException e = null;
		try {
			super.redo();
		} catch (Exception e1) {
			e = new RuntimeException(e1.getMessage(), e1);
		} finally {
			try {
				// Resyncs the whole model rather than one property, because the children may have
				// touched many elements.
				ALDB.om(WorkspaceContext.getFor(model).getDatabaseManager()).syncDatabaseToOM(model);
			} catch (SQLException e1) {
				if (e == null) {
					e = new RuntimeException(e1.getMessage(), e1);
				}
			}
		}
		if (e != null) {
			throw e;
		}
	}

	@Override
	public void undo() {
		RuntimeException e = null;
		try {
			super.undo();
		} catch (Exception e1) {
			e = new RuntimeException(e1.getMessage(), e1);
		} finally {
			try {
				// Resyncs after undo as well, so the model matches the database even when a child
				// undo failed partway.
				ALDB.om(WorkspaceContext.getFor(model).getDatabaseManager()).syncDatabaseToOM(model);
			} catch (SQLException e1) {
				if (e == null) {
					e = new RuntimeException(e1.getMessage(), e1);
				}
			}
		}
		if (e != null) {
			throw e;
		}
	}
}
