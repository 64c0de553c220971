/*
 * Writes a query against the model's database into the code field that had the focus last. The
 * dialog offers a table, a column, a result kind and a language in four combos. Each change
 * rebuilds the query data and its preview, and the last preview becomes the result. The action
 * inserts it only if OK was pressed and a table was chosen.
 */
package com.miremex.actions.database;

import com.miremex.actions.CodeFieldInsertAction;
import com.miremex.database.generation.DatabaseQueryGenerator;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseQueryDialogData;
import com.miremex.objectmodel.elements.database.LanguageForm;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.QueryType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tool bar action that writes a query of the model's database (a table, a column, the kind of
 * result, SQL or query DSL) into the code field that had the focus last.
 */
public class DatabaseQueryAction extends CodeFieldInsertAction {

	public DatabaseQueryAction(IWorkbenchWindow window) {
		super(window, "com.miremex.actions.DatabaseQueryAction", "Database Query"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		QueryDialog dialog = new QueryDialog(window.getShell(), model);
		// The result stays null until a table has been chosen, so pressing OK before that inserts
		// nothing.
		if (dialog.open() == Window.OK && dialog.result != null) {
			insert(dialog.result);
		}
	}

	/**
	 * Chooses the query and shows its code as it changes.
	 */
	private static class QueryDialog extends Dialog {

		/**
		 * A copy of the model's tables in a fixed order; the table combo's item at index i names
		 * tables.get(i).
		 */
		private final List<OMAbstractDatabaseTable<?>> tables;
		private final DatabaseQueryDialogData data = new DatabaseQueryDialogData();
		private Combo table;
		private Combo column;
		private Combo type;
		private Combo form;
		private Label preview;
		private String result;

		QueryDialog(Shell shell, OMModel model) {
			super(shell);
			// Throws when the model has no database, since getDatabase() is dereferenced directly.
			tables = new ArrayList<>(model.getDatabase().getAbstractDatabaseTables());
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Database Query");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			area.setLayout(new GridLayout(2, false));
			table = combo(area, "Table:", tables.stream().map(OMAbstractDatabaseTable::getName).toArray(String[]::new));
			column = combo(area, "Column:", new String[0]);
			// Items follow the values() order, so a combo index is also the enum ordinal used in
			// changed().
			type = combo(area, "Result:", java.util.Arrays.stream(QueryType.values()).map(Enum::name).toArray(String[]::new));
			form = combo(area, "Language:", java.util.Arrays.stream(LanguageForm.values()).map(Enum::name).toArray(String[]::new));
			// Starts the result and language combos at the defaults of a new
			// DatabaseQueryDialogData.
			type.select(data.getType().ordinal());
			form.select(data.getLanguageForm().ordinal());
			preview = new Label(area, SWT.WRAP);
			preview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			table.addListener(SWT.Selection, e -> {
				// Choosing a table refills the column combo with that table's columns and selects
				// the first one. A table with no columns leaves the index at -1, which gives no
				// column reference.
				column.setItems(selectedTable().getColumns().stream().map(OMAbstractDatabaseColumn::getName).toArray(String[]::new));
				column.select(0);
				changed();
			});
			for (Combo combo : List.of(column, type, form)) {
				combo.addListener(SWT.Selection, e -> changed());
			}
			return area;
		}

		/**
		 * Puts a label and a read-only combo into the two-column grid, so each call fills one row.
		 */
		private static Combo combo(Composite parent, String label, String[] items) {
			new Label(parent, SWT.NONE).setText(label);
			Combo combo = new Combo(parent, SWT.READ_ONLY);
			combo.setItems(items);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			return combo;
		}

		private OMAbstractDatabaseTable<?> selectedTable() {
			// For example, with tables [Orders, Customers], choosing "Customers" gives index 1 and
			// returns tables.get(1).
			return tables.get(table.getSelectionIndex());
		}

		private void changed() {
			// Column, result or language changes made before any table is chosen are ignored.
			if (table.getSelectionIndex() < 0) {
				return;
			}
			OMAbstractDatabaseTable<?> selected = selectedTable();
			data.setTableReference(OM8.newReference(selected));
			data.setColumnReference(column.getSelectionIndex() < 0 ? null : OM8.newReference(selected.getColumns().get(column.getSelectionIndex())));
			data.setType(QueryType.values()[type.getSelectionIndex()]);
			data.setLanguageForm(LanguageForm.values()[form.getSelectionIndex()]);
			// The preview text is also kept as the result that run() inserts.
			result = DatabaseQueryGenerator.getPreview(data);
			preview.setText(result);
			// Lays out the area again so that the wrapped preview takes the height it needs.
			preview.getParent().layout();
		}
	}
}
