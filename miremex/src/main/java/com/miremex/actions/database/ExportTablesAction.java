/*
 * Exports tables and views of a model's database into the database's Excel file. The tables come
 * from the selection: each selected table, or each table a selected database lists for export
 * whose reference still resolves. Run opens a JDBC connection to the Excel file, takes the model's
 * database connection and copies the tables. SQL errors are shown in a dialog.
 */
package com.miremex.actions.database;

import com.miremex.database.JdbcDatabaseExporter;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.util.ErrorHandlingUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Exports the selected tables and views of a model's database, or those the database chooses for
 * export when the database itself is selected, into the database's Excel export file.
 */
public class ExportTablesAction extends Action implements ISelectionChangedListener {

	private OMModel model;
	/**
	 * Rebuilt on each selection change and passed whole to the exporter.
	 */
	private final List<OMAbstractDatabaseTable> tables = new ArrayList<>();

	public ExportTablesAction() {
		setText("Export Tables");
	}

	@Override
	public void run() {
		OMMireMexDatabase database = model == null ? null : model.getDatabase();
		// Without an export file path there is nowhere to write, so nothing happens.
		if (database == null || database.getExportExcelAbsolutePath() == null || tables.isEmpty()) {
			return;
		}
		// DriverManager picks the driver registered for the jdbc:xls prefix, with the absolute
		// path appended. The Excel connection is closed when the export ends or fails.
		try (Connection excel = DriverManager.getConnection("jdbc:xls:file:" + database.getExportExcelAbsolutePath())) {
			Connection connection = WorkspaceContext.getFor(model).getDatabaseManager().getConnection(model);
			// Progress and messages are discarded; the export runs on the calling thread with no
			// progress display.
			JdbcDatabaseExporter.exportTables(new ProgressConsumer() {
				@Override
				public void setProgress(int value) {
				}

				@Override
				public void setMessage(String message) {
				}
			}, connection, excel, tables);
		} catch (SQLException e) {
			ErrorHandlingUtils.showErrorDialog(e.getLocalizedMessage());
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		tables.clear();
		model = null;
		for (Object element : ((IStructuredSelection) event.getSelection()).toList()) {
			if (element instanceof OMAbstractDatabaseTable<?> table) {
				tables.add(table);
				// The model is that of the last element read; the selection can mix tables and
				// databases.
				model = table.getModel();
			} else if (element instanceof OMMireMexDatabase database) {
				for (IReference<OMAbstractDatabaseTable<?>> reference : database.getExportedTablesReferences()) {
					// References whose element no longer resolves are skipped.
					if (reference.getElement() != null) {
						tables.add(reference.getElement());
					}
				}
				model = database.getModel();
			}
		}
		// Also requires that the model allows export at all.
		setEnabled(model != null && !tables.isEmpty() && DatabaseUtils.isExportAllowed(model));
	}
}
