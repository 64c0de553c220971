/*
 * Lets the user define fields as table rows holding a name, a type, an access modifier and a
 * value, each edited in place through one TableEditor that a mouse click on a cell fills with a
 * text box or combo. Each editor writes back to its row on focus loss or selection and keeps a
 * trailing empty placeholder row, so a new row can always be started. Editors report validity to
 * the owning ImportOptionsPage through its message, error and page-complete calls. validateRows
 * turns the rows above the placeholder into FieldDefinition objects, which getRows exposes, and
 * the model supplies the class names offered as types.
 */
package com.miremex.ui;

import com.miremex.components.combo.ALCombo;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

class FieldsEditorComposite extends Composite {

	/**
	 * Cell indexes used by the click handler and by validateRows. The columns are created in the
	 * order name, type, fieldModifierColumn header, fieldValueColumn header. So index 2
	 * (VALUE_COLUMN) sits under the modifier header and holds the access-modifier combo, and index
	 * 3 (MODIFIER_COLUMN) sits under the value header and holds free text.
	 */
	private static final int NAME_COLUMN = 0;
	private static final int TYPE_COLUMN = 1;
	private static final int MODIFIER_COLUMN = 3;
	private static final int VALUE_COLUMN = 2;

	private Label label;
	private Table table;
	private TableEditor cellEditor; // used for editing cell content
	/**
	 * Always the last row of the table, so every loop over rows stops at getItemCount() - 1 to
	 * skip it. Whichever handler first writes a non-empty value into it appends a fresh empty
	 * placeholder.
	 */
	private TableItem placeholderItem; // empty item for addition of new rows
	private ImportOptionsPage wizardPage;
	private OMModel model;

	/**
	 * Keys for a Boolean flag stored on each editor widget. True means the current text is
	 * committed when focus leaves; false means the cell reverts to its original text.
	 */
	private final String fieldNameStatusKey = "field name validation status ok key";
	private final String javaTypeStatusKey = "java type name validation status ok key";

	/**
	 * Cleared and rebuilt by each validateRows call, so it reflects only the most recent
	 * validation.
	 */
	private List<FieldDefinition> rows = new LinkedList<FieldDefinition>();

	public FieldsEditorComposite(Composite parent, int style, ImportOptionsPage page, OMModel model) {
		super(parent, style);
		wizardPage = page;
		this.model = model;
		initLayout();
	}

	/**
	 * Opens an editor for the cell under the mouse. The editor later commits or reverts and
	 * revalidates the page through wizardPage.
	 */
	private class CellClickListener extends MouseAdapter {
		@Override
		public void mouseDown(MouseEvent event) {
			// Only one editor control exists at a time, so the previous one is disposed before a
			// new one is placed.
			Control old = cellEditor.getEditor(); // close existing editor
			if (old != null) {
				old.dispose();
			}

			Point oldPoint = new Point(event.x, event.y);
			final TableItem item = table.getItem(oldPoint);
			if (item != null) { // if we click somewhere on row
				int index = table.indexOf(item);
				final TableItem theItem = table.getItem(index);
				for (int i = 0; i < table.getColumnCount(); i++) { // check every column for the click point
					final int column = i;
					// A click on a row but outside every cell's bounds opens no editor.
					if (!theItem.getBounds(i).contains(oldPoint))
						continue;
					switch (i) {
					case NAME_COLUMN:
						// Starts with the flag true, so leaving without typing keeps the original
						// name.
						final Text nameEditor = new Text(table, SWT.NONE);
						final String originalName = item.getText(column);
						nameEditor.setText(originalName);
						nameEditor.setData(fieldNameStatusKey, true);
						nameEditor.setFocus();
						nameEditor.selectAll();
						cellEditor.setEditor(nameEditor, item, column);
						nameEditor.addFocusListener(new FocusAdapter() {
							@Override
							public void focusLost(FocusEvent e) {
								// Commits when the last keystroke check passed and otherwise
								// restores originalName; for example, typing "1abc" leaves the
								// flag false, so the old text comes back. Messages are then
								// cleared, and completion follows validateRows, not the
								// per-keystroke result.
								if ((Boolean) e.widget.getData(fieldNameStatusKey)) {
									String newName = nameEditor.getText();
									item.setText(column, newName);
									if (!newName.equals("") && placeholderItem.equals(item)) {
										placeholderItem = new TableItem(table, SWT.NONE);
										placeholderItem.setText("");
									}
								} else {
									item.setText(column, originalName);
								}
								wizardPage.setMessage(null);
								wizardPage.setErrorMessage(null);
								wizardPage.setPageComplete(validateRows());
								wizardPage.refreshButtons();
							}
						});
						nameEditor.addModifyListener(new ModifyListener() {
							public void modifyText(ModifyEvent e) {
								String theName = nameEditor.getText();
								// Runs on every keystroke. JavaConventions warnings still allow
								// commit and page completion, but errors block both, and only a
								// name with no warning or error is then checked against the other
								// rows.
								IStatus status = JavaConventions.validateFieldName(theName);
								if (status != null && !status.isOK()) {
									if (status.getSeverity() == IStatus.WARNING) {
										wizardPage.setErrorMessage(null);
										wizardPage.setMessage(status.getMessage(), IStatus.WARNING);
										nameEditor.setData(fieldNameStatusKey, true);
									} else {
										wizardPage.setMessage(null);
										wizardPage.setErrorMessage(status.getMessage());
										nameEditor.setData(fieldNameStatusKey, false);
									}
									wizardPage.setPageComplete(status.getSeverity() == IStatus.WARNING);
								} else {
									if (isNameUnused(theName)) {
										nameEditor.setData(fieldNameStatusKey, true);
										wizardPage.setMessage(null);
										wizardPage.setErrorMessage(null);
										wizardPage.setPageComplete(true);
									} else {
										wizardPage.setMessage(null);
										wizardPage.setErrorMessage(String.format(ErrorMessages2.duplicateFieldName, theName));
										nameEditor.setData(fieldNameStatusKey, false);
										wizardPage.setPageComplete(false);
									}
								}
								wizardPage.refreshButtons();
							}

							private boolean isNameUnused(String newName) {
								// Compares the trimmed candidate with the stored names exactly.
								// For example, if another row already holds "count", typing
								// "count" sets the flag false and shows the duplicate error.
								for (int i = 0; i < table.getItemCount() - 1; ++i) { // for every row except placeholder
									if (table.getItem(i).getText(NAME_COLUMN).equals(newName.trim())) { return false; }
								}
								return true;
							}
						});
						break;
					case TYPE_COLUMN:
						// Editable combo, so freely typed text is accepted as well as the listed
						// types.
						final CCombo theCombo = new ALCombo(table, SWT.NONE);
						List<String> objectClasses = new ArrayList<String>();
						Collections.addAll(objectClasses, model.getActiveObjectClassNames());
						// Choices are the eight primitives and String, then the model's active
						// object class names, then its Java class names, added without removing
						// duplicates.
						theCombo.add("boolean");
						theCombo.add("char");
						theCombo.add("byte");
						theCombo.add("short");
						theCombo.add("int");
						theCombo.add("long");
						theCombo.add("float");
						theCombo.add("double");
						theCombo.add("String");
						for (String oc : objectClasses) {
							theCombo.add(oc); // add active classes to combo
						}
						Collection<OMJavaClass> classes = model.getJavaClasses();
						for (OMJavaClass jc : classes) {
							theCombo.add(jc.getName()); // add model Java classes to combo
						}
						final String originalType = item.getText(column);
						theCombo.setText(originalType);
						theCombo.setData(javaTypeStatusKey, true);
						theCombo.setFocus();
						cellEditor.setEditor(theCombo, item, column);
						theCombo.addSelectionListener(new SelectionAdapter() {
							// Choosing an entry writes it to the cell at once, without waiting for
							// focus loss, and revalidates the page.
							public void widgetSelected(SelectionEvent e) {
								if (theCombo.getText() != "") {
									item.setText(column, theCombo.getText());
									if (placeholderItem.equals(item)) { // if it was placeholder
										placeholderItem = new TableItem(table, SWT.NONE); // create new placeholder
										placeholderItem.setText("");
									}
								}
								theCombo.setData(javaTypeStatusKey, true);

								wizardPage.setPageComplete(validateRows());
								wizardPage.refreshButtons();
							}
						});
						theCombo.addFocusListener(new FocusAdapter() {
							@Override
							public void focusLost(FocusEvent e) {
								// This flag is only ever set true for the type combo, so focus
								// loss always writes whatever text the combo holds, including
								// typed text.
								if ((Boolean) e.widget.getData(javaTypeStatusKey)) {
									String newType = theCombo.getText();
									item.setText(column, newType);
									if (!newType.equals("") && placeholderItem.equals(item)) {
										placeholderItem = new TableItem(table, SWT.NONE);
										placeholderItem.setText("");
									}
								} else {
									item.setText(column, originalType);
								}
								wizardPage.setMessage(null);
								wizardPage.setErrorMessage(null);
								wizardPage.setPageComplete(validateRows());
								wizardPage.refreshButtons();
							}
						});
						break;
					case VALUE_COLUMN:
						// Read-only, so only the four listed entries can be chosen. The cell
						// stores "default" as shown, and validateRows turns it into an empty
						// modifier.
						final CCombo comboEditor = new ALCombo(table, SWT.READ_ONLY);
						comboEditor.add("default");
						comboEditor.add("private");
						comboEditor.add("protected");
						comboEditor.add("public");
						comboEditor.setText(item.getText(column));
						comboEditor.setData(javaTypeStatusKey, false);
						comboEditor.setFocus();
						cellEditor.setEditor(comboEditor, item, column);
						comboEditor.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								if (comboEditor.getText() != "") {
									item.setText(column, comboEditor.getText());
									if (placeholderItem.equals(item)) { // if it was placeholder
										placeholderItem = new TableItem(table, SWT.NONE); // create new placeholder
										placeholderItem.setText("");
									}
								}
								comboEditor.setData(javaTypeStatusKey, true);
							}
						});
						comboEditor.addFocusListener(new FocusAdapter() {
							@Override
							public void focusLost(FocusEvent e) {
								// Refreshes rows only; this handler leaves the page's messages and
								// completion state as they were.
								validateRows();
							}
						});
						break;
					case MODIFIER_COLUMN:
						// Free-text cell with no per-keystroke check. It reuses
						// fieldNameStatusKey, which stays true, so focus loss always commits the
						// typed text.
						final Text value = new Text(table, SWT.NONE);
						final String originalValue = item.getText(column);
						value.setText(originalValue);
						value.setData(fieldNameStatusKey, true);
						value.setFocus();
						value.selectAll();
						cellEditor.setEditor(value, item, column);
						value.addFocusListener(new FocusAdapter() {
							@Override
							public void focusLost(FocusEvent e) {
								if ((Boolean) e.widget.getData(fieldNameStatusKey)) {
									String newValue = value.getText();
									item.setText(column, newValue);
									if (!newValue.equals("") && placeholderItem.equals(item)) {
										placeholderItem = new TableItem(table, SWT.NONE);
										placeholderItem.setText("");
									}
									validateRows();
								} else {
									item.setText(column, originalValue);
								}
							}
						});
						break;
					}
				}
			}
		}
	}

	private void createTable() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;

		// FULL_SELECTION highlights whole rows; the mouse listener does its own per-cell hit
		// testing.
		table = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setToolTipText("");
		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		table.addMouseListener(new CellClickListener());

		final TableColumn column = new TableColumn(table, SWT.NONE);
		column.setWidth(80);
		column.setText(DialogMessages.fieldNameColumn);

		final TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setWidth(80);
		column2.setText(DialogMessages.fieldTypeColumn);

		final TableColumn column3 = new TableColumn(table, SWT.NONE);
		column3.setWidth(100);
		column3.setText(DialogMessages.fieldModifierColumn);

		final TableColumn column4 = new TableColumn(table, SWT.NONE);
		column4.setWidth(120);
		column4.setText(DialogMessages.fieldValueColumn);

		// The table starts with only the empty placeholder row.
		placeholderItem = new TableItem(table, SWT.NONE);
		placeholderItem.setText("");

		cellEditor = new TableEditor(table);
		// Stretches the editor control to the full cell width, aligned left.
		cellEditor.grabHorizontal = true;
		cellEditor.horizontalAlignment = SWT.LEFT;

	}

	private void initLayout() {
		GridLayout gridLayout = new GridLayout();
		// Fifteen-pixel side margins; the table grabs all remaining space.
		gridLayout.marginWidth = 15;
		setLayout(gridLayout);
		createTable();
		setSize(new Point(335, 269));
	}

	/**
	 * Returns true when every row above the placeholder is either blank in both name and type
	 * (skipped) or filled in both; modifier and value may be empty. Example: rows ("x","int"),
	 * ("",""), ("y","") add x, skip the blank row and return false at y, leaving rows holding only
	 * x.
	 */
	private boolean validateRows() {
		rows.clear();
		for (int i = 0; i < table.getItemCount() - 1; ++i) {// for every row except placeholder
			FieldDefinition fd = new FieldDefinition();
			fd.type = table.getItem(i).getText(TYPE_COLUMN);
			fd.name = table.getItem(i).getText(NAME_COLUMN);

			if (fd.type.equals("") && fd.name.equals("")) continue;
			if (fd.type.equals("") || fd.name.equals("")) { return false; }

			fd.modifier = table.getItem(i).getText(VALUE_COLUMN);
			// The "default" choice means no access modifier, so it is stored as the empty string.
			if (fd.modifier.equals("default")) {
				fd.modifier = "";
			}
			
			fd.value = table.getItem(i).getText(MODIFIER_COLUMN);

			rows.add(fd);
		}
		return true;
	}
	
	/**
	 * Read-only view of the list filled by the last validateRows call; nothing is recomputed here.
	 */
	public Collection<FieldDefinition> getRows() {
		return Collections.unmodifiableCollection(rows);
	}

}
