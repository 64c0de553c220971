/*
 * Turns tabular data copied from Excel into a new database table in the model, plus a command that
 * creates the table and fills it. loadClipboardData must be called first to capture the raw
 * clipboard bytes. createTableCommand then parses them into rows of (integer, value) pairs and
 * decides whether the first row holds column names, asking the user when both first rows look
 * alike. It then sets the table's columns and returns a compound command. The header decision
 * lives in the useColumnNames field, which the header dialog's radio buttons update while the
 * dialog is open.
 */
package com.miremex.ui;

import com.miremex.database.ALDB;
import com.miremex.database.DatabaseManager;
import com.miremex.database.util.DatabaseJDBCType;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.TableTransferable;
import com.miremex.internal.util.PairUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.javatuples.Pair;

public class ExcelTableImporter {
	/**
	 * Raw clipboard bytes from the last loadClipboardData call; null means nothing was captured,
	 * and createTableCommand then returns null.
	 */
	private byte[] excelData = null;
	/**
	 * Whether the first row is used as column names; set by resolveColumnNames and changed by the
	 * radio buttons in the header dialog.
	 */
	private boolean useColumnNames;
	private OMModel model;
	
	public ExcelTableImporter(OMModel model) {
		this.model = model;
	}

	public ICommand createTableCommand(final OMDatabaseTable table) {
		if (excelData == null) {
			return null;
		}

		// Each inner list is one row and each pair one cell.
		final List<List<Pair<Integer,Object>>> rows = PairUtils.toNestedJavatuples(TableTransferable.getExcelData(excelData));

		if (rows == null || rows.isEmpty()) {
			ErrorHandlingUtils.showErrorDialog(ErrorMessages2.INVALID_EXCEL_CLIPBOARD_DATA);
			return null;
		}

		List<Pair<Integer, Object>> firstRow = rows.get(0);
		if (firstRow == null) {
			ErrorHandlingUtils.showErrorDialog(ErrorMessages2.INVALID_EXCEL_CLIPBOARD_DATA);
			return null;
		}

		ArrayList<String> columnNames = new ArrayList<>();
		final int headerIndex = resolveColumnNames(columnNames, rows, firstRow);
		// -1 means the user cancelled the header dialog; no columns are set on the table and no
		// command is made.
		if (headerIndex == -1) {
			return null;
		}

		// The table's columns are replaced now, while the command is being built, not when it
		// executes.
		table.setColumns(buildColumns(rows, headerIndex, table, columnNames));

		// Captured for the inner command; the resolved names become the requested column names for
		// the insert.
		final List<String> headers = columnNames;
		CompoundCommand command = new CompoundCommand("Create table from excel clipboard");

		// The create command is added first, so the table exists in the model before the insert
		// command runs.
		command.addCommand(PropertyChangeCommandFactory.createCreateCommand(model.getDatabase(), table));
		command.addCommand(new ICommand() {

			@Override
			public void undo() {
			}

			@Override
			public void redo() {
				// Redo inserts the rows again through the same path as execute.
				execute();
			}
			
			@Override
			public Set<OMModel> getModels() {
				HashSet<OMModel> result = new HashSet<>();
				result.add(model);
				return result;
			}

			@Override
			public String getCommandName() {
				return "Add data to newly created table from excel clipboard";
			}

			@Override
			public void execute() {
				// headerIndex tells the insert where the data starts: 1 skips the header row, 0
				// inserts every row.
				insertRows(table, rows, headerIndex, headers.toArray(new String[]{}));
			}
		});
		return command;
	}

	/**
	 * Fills columnNames and returns the index of the first data row (0 or 1), or -1 on cancel. The
	 * first row counts as a header only if there are at least two rows and every first-row cell is
	 * a String. Example: rows [["Name","Age"],["Bob",42]] give the names Name and Age and return 1
	 * without a dialog, because the 42 marks the second row as data. Rows [["a","b"],["c","d"]]
	 * are ambiguous and open the dialog. A single row always gets default names and returns 0.
	 */
	private int resolveColumnNames(List<String> columnNames,
			final List<List<Pair<Integer, Object>>> rows,
			List<Pair<Integer, Object>> firstRow) {
		boolean dataOfFirstRowIsValid = false;
		boolean stringsOnly = true;
		int headerIndex = 0;
		if (rows.size() > 1) {
			List<Pair<Integer, Object>> dataRow = null;
			if (rows.size() > 1) {
				dataRow = rows.get(1);
				headerIndex = 1;
				// When the second row has a different length, the two rows cannot be compared cell
				// by cell, so no dialog is shown.
				dataOfFirstRowIsValid = dataRow.size() == firstRow.size();
			}
			for (int i = 0; i < firstRow.size(); i++) {
				Pair<Integer, Object> pair = firstRow.get(i);
				if (pair.getValue1() instanceof String) {
					// Each name is made a valid column name and then unique among those already
					// collected, so duplicate header cells still give distinct names.
					columnNames.add(ModelUtilities.getUniqueName(DatabaseUtils.getValidColumnName(((String)pair.getValue1())), columnNames));
				} else {
					// The first non-String cell stops the scan and leaves columnNames shorter than
					// the row, so the header is rejected.
					stringsOnly = false;
					break;
				}
				if (headerIndex != 0 && dataOfFirstRowIsValid) {
					// Stays true only while every second-row cell so far is also a String, meaning
					// the two rows look alike.
					dataOfFirstRowIsValid = dataRow.get(i).getValue1() instanceof String;
				}
			}
		}
		// check if number of values in a header is the same as number of value columns
		stringsOnly &= columnNames.size() == firstRow.size();
		// With a single row headerIndex is still 0, so that row is always treated as data.
		stringsOnly &= headerIndex != 0;
		useColumnNames = stringsOnly;

		if (stringsOnly && dataOfFirstRowIsValid) {
			MessageDialog d = buildHeaderDialog(columnNames);
			int result = d.open();
			// Button index 1 is Cancel in the button labels given to the dialog.
			if (result == 1) {
				return -1;
			}
		}

		// Reads the field rather than stringsOnly, because the dialog's radio buttons may have
		// changed it.
		if (!useColumnNames) {
			headerIndex = 0;
			columnNames.clear();
			for (int i = 0; i < firstRow.size(); i++) {
				// One generated unique name per first-row cell, so the column count follows the
				// first row's length.
				columnNames.add(ModelUtilities.getUniqueName(DefaultNames.COLUMN_NAME, columnNames));
			}
		} else {
			headerIndex = 1;
		}

		return headerIndex;
	}

	/**
	 * Builds an OK/Cancel dialog whose message lists at most the first three column names and adds
	 * "..." when there are more; five names a to e show as "a, b, c...".
	 */
	private MessageDialog buildHeaderDialog(List<String> columnNames) {
		MessageDialog d;
		StringBuilder builder = new StringBuilder();
		builder.append(DialogMessages.EXCEL_FIRST_ROW_MESSAGE);
		builder.append("\n");

		boolean columns = false;
		//The string representation of the column names.
		for (int i = 0, iterations = Math.min(columnNames.size(), 3); i < iterations; i++) {
			if (columns) {
				builder.append(", ");
			}
			builder.append(columnNames.get(i));
			columns = true;
		}
		if (Math.min(columnNames.size(), 3) < columnNames.size()) {
			builder.append("...");
		}
		builder.append("\n\n");
		builder.append("");
		d = new MessageDialog(Display.getDefault().getActiveShell(), DialogMessages.EXCEL_FIRST_ROW_DIALOG_TITLE, null, builder.toString(), MessageDialog.CONFIRM, new String[] {IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0) {
			@Override
			protected Control createDialogArea(Composite parent) {
				createMessageArea(parent);
				Label spacer1 = new Label(parent, SWT.NONE);
				final Button b = new Button(parent, SWT.RADIO);
				b.setText("Column names");
				// Preselected to match useColumnNames, which is already true whenever this dialog
				// is shown.
				b.setSelection(true);
				Label spacer2 = new Label(parent, SWT.NONE);
				final Button b1 = new Button(parent, SWT.RADIO);
				b1.setText("Data row");
				SelectionAdapter listener = new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						boolean useCaptions = e.widget == b;
						// Writes straight into the importer's field, so the choice is still there
						// after the dialog closes.
						useColumnNames = useCaptions;
						b.setSelection(useCaptions);
						b1.setSelection(!useCaptions);						
					}
				};
				b.addSelectionListener(listener);
				b1.addSelectionListener(listener);
				return b1;
			}
		};

		return d;
	}

	/**
	 * Returns an auto-increment id column followed by one column per name, so three names give
	 * four columns.
	 */
	private List<OMDatabaseColumn> buildColumns(final List<List<Pair<Integer, Object>>> rows, int headerIndex, final OMDatabaseTable table, List<String> columnNames) {
		List<OMDatabaseColumn> columns = new ArrayList<OMDatabaseColumn>(); 
		OMDatabaseColumn idColumn = DatabaseUtils.createLeadUniqueAutoincColumn(table);
		columns.add(idColumn);

		List<Pair<Integer, Object>> dataRow = rows.get(headerIndex);

		for (int i = 0; i < columnNames.size(); i++) {
			DatabaseJDBCType type = resolveColumnType(rows, headerIndex, i);
			DatabaseColumn column = ElementCreator.create(DatabaseColumn.class, table);
			column.setType(new DatabaseColumnTypeSQL(type.getDefaultSQLTypeDefinition()));
			column.setName(columnNames.get(i));
			column.setParent(table);
			columns.add(column);
		}

		return columns;
	}

	/**
	 * Scans rows from the first data row down and uses the first cell at columnIndex whose integer
	 * DatabaseJDBCType.valueOf accepts. Rows too short for the column, like any other exception,
	 * are skipped. If no row succeeds, the column falls back to LONGVARCHAR.
	 */
	private DatabaseJDBCType resolveColumnType(final List<List<Pair<Integer, Object>>> rows, int headerIndex, int columnIndex) {
		for (int row = headerIndex; row < rows.size(); row++) {
			try {
				rows.get(row).get(columnIndex);
				return DatabaseJDBCType.valueOf(rows.get(row).get(columnIndex).getValue0());
			} catch (Exception e) {
			}
		}
		return DatabaseJDBCType.LONGVARCHAR;
	}

	private void insertRows(OMDatabaseTable table,
			final List<List<Pair<Integer, Object>>> rows, int headerIndex, String[] requestedColumnNames) {
		try {
			// Only SQLException is caught and shown in an error dialog; other exceptions reach the
			// caller of execute.
			ALDB.data(DatabaseManager.global()).insertExcelData(table, rows, headerIndex, requestedColumnNames);
		} catch (SQLException e) {
			ErrorHandlingUtils.showErrorDialog(e.getLocalizedMessage());
		}			
	}
	
	/**
	 * Returns true when Excel data was found on the clipboard; a false result leaves excelData
	 * null.
	 */
	public boolean loadClipboardData() {
		excelData = TableTransferable.getExcelClipboardData();
		if (excelData != null) {
			return true;
		}
		return false;
	}
}
