/*
 * Base class for undoable commands that change one property of a database-backed model element,
 * identified by a property name. execute and undo are final: each runs the subclass's doExecute or
 * doUndo, and then, while the updating flag is set, syncs the database back into the object model
 * with the new value (execute) or the old value (undo). The sync runs even after the subclass step
 * fails. SQLException from any step is wrapped in RuntimeException, and the first failure is the
 * one rethrown. validate delegates to doValidate with the same wrapping.
 */
package com.miremex.objectmodel.commands.database;

import com.miremex.database.ALDB;
import com.miremex.database.DatabaseDataAccessor;
import com.miremex.database.DatabaseOMProcessor;
import com.miremex.objectmodel.commands.AbstractCommand;
import com.miremex.objectmodel.commands.IDatabaseCommand;
import com.miremex.objectmodel.commands.ValidateOptions;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.sql.SQLException;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractDatabaseCommand<T extends OMAbstractModelElement & IDatabaseElement> extends AbstractCommand implements IDatabaseCommand {

	private final T element;
	private final String propertyName;
	private final Object value;
	private final Object oldValue;
	/**
	 * Starts true; setUpdating(false) makes execute and undo skip the database-to-model sync
	 * entirely.
	 */
	private boolean updating;

	public AbstractDatabaseCommand(T element, String propertyName, Object value) {
		this.element = element;
		this.propertyName = propertyName;
		this.value = value;
		// Read before any change is made, so the command must be built while the element still
		// holds its old value; undo syncs with this value.
		this.oldValue = ModelUtilities.getPropertyValue(element, propertyName);
		this.updating = true;
	}

	@Override
	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(element);
	}

	public T getElement() {
		return element;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public final void execute() {
		// Holds the first failure so the sync in finally can still run; a sync error is recorded
		// only if doExecute did not already fail.
		RuntimeException e = null;
		try {
			doExecute();
		} catch (SQLException e1) {
			e = new RuntimeException(e1);
		} finally {
			if (updating) {
				try {
					// Passes the new value so the model sees it as a change event for
					// propertyName.
					ALDB.om(WorkspaceContext.getFor(element).getDatabaseManager()).syncDatabaseToOMAssumingChangeEvent(element, propertyName, value);
				} catch (SQLException e1) {
					if (e == null) {
						e = new RuntimeException(e1);
					}
				}
			}
		}
		if (e != null) {
			throw e;
		}
	}

	@Override
	public final void undo() {
		RuntimeException e = null;
		try {
			doUndo();
		} catch (SQLException e1) {
			e = new RuntimeException(e1);
		} finally {
			if (updating) {
				try {
					// Same sync as execute, but with the value captured at construction, so the
					// model returns to its pre-command state.
					ALDB.om(WorkspaceContext.getFor(element).getDatabaseManager()).syncDatabaseToOMAssumingChangeEvent(element, propertyName, oldValue);
				} catch (SQLException e1) {
					if (e == null) {
						e = new RuntimeException(e1);
					}
				}
			}
		}
		if (e != null) {
			throw e;
		}
	}

	protected abstract void doExecute() throws SQLException;

	protected abstract void doUndo() throws SQLException;

	protected abstract IStatus doValidate(ValidateOptions options) throws SQLException;

	@Override
	public IStatus validate(ValidateOptions options) {
		try {
			return doValidate(options);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public Object getOldValue() {
		return oldValue;
	}

	public boolean isUpdating() {
		return updating;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	/**
	 * Resolves the processor from the element's workspace context on each call rather than caching
	 * it.
	 */
	protected DatabaseOMProcessor dbOM() {
		return ALDB.om(WorkspaceContext.getFor(getElement()).getDatabaseManager());
	}

	protected DatabaseDataAccessor dbData() {
		return ALDB.data(WorkspaceContext.getFor(getElement()).getDatabaseManager());
	}
}
