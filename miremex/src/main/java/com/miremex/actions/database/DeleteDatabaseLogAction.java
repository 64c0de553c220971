/*
 * Empties the log tables of a model's database through the model's database connection. The
 * database comes from the selection, where a log group stands for its database, or from
 * setDatabase. Run deletes the rows of each log table, retrying in rounds until all are cleared or
 * one round clears none. That last failure is logged.
 */
package com.miremex.actions.database;

import com.miremex.database.DatabaseOMProcessor;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.DatabaseLogGroup;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.util.ErrorHandlingUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Deletes the rows of the log tables of a model's database, the record of the model's last runs.
 * The tables stay.
 */
public class DeleteDatabaseLogAction extends Action implements ISelectionChangedListener {

	private MireMexDatabase database;

	public DeleteDatabaseLogAction() {
		setText("Clear Log");
	}

	/**
	 * Sets the target without a selection event; the enabled state is not changed here.
	 */
	public void setDatabase(MireMexDatabase database) {
		this.database = database;
	}

	/**
	 * A log table that others point at is cleared after them: the tables are tried again until
	 * none is left or a round clears none.
	 */
	@Override
	public void run() {
		if (database == null || database.getLogTables().isEmpty()) {
			return;
		}
		OMModel model = database.getModel();
		// Tables still to be cleared; each round iterates over a copy because tables are removed
		// while it runs.
		List<OMDatabaseTable> left = new ArrayList<>(database.getLogTables());
		try {
			Connection connection = WorkspaceContext.getFor(model).getDatabaseManager().getConnection(model);
			while (!left.isEmpty()) {
				SQLException failure = null;
				int before = left.size();
				for (OMDatabaseTable table : new ArrayList<>(left)) {
					try (Statement statement = connection.createStatement()) {
						// Table names are quoted, so names with spaces or reserved words still
						// work.
						statement.executeUpdate("DELETE FROM " + DatabaseOMProcessor.quoteName(table.getName()));
						left.remove(table);
					} catch (SQLException e) {
						failure = e;
					}
				}
				// For example, with log tables A and B where B references A, round one fails on A
				// and clears B, and round two clears A. If no table can be cleared, the last error
				// is rethrown and logged, and tables already cleared stay empty.
				if (left.size() == before) {
					throw failure;
				}
			}
		} catch (SQLException e) {
			ErrorHandlingUtils.log(e);
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		// Selecting the log group counts as selecting its database.
		if (element instanceof DatabaseLogGroup group) {
			element = group.getDatabase();
		}
		database = element instanceof MireMexDatabase db ? db : null;
		setEnabled(database != null && !database.getLogTables().isEmpty());
	}
}
