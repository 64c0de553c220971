/*
 * Edits a single-column list of dimension item names in an SWT table whose last row is a
 * placeholder for new entries. fillRows lists the given items' names and appends the placeholder.
 * A mouse listener opens an in-place Text editor on the clicked row, and that editor's modify
 * listener moves the placeholder as rows are filled or cleared. getItems turns every row but the
 * last into a new OMDimensionItem carrying the row's text. The button panel is laid out, but its
 * buttons get no listeners here.
 */
package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

class DimensionItemsEditor extends Composite {
	
	private static final String EMPTY_ROW_TEXT = DatabaseLabels.newItemRowText;

	/**
	 * Builds fresh items from the table text rather than returning the list passed to the
	 * constructor. The last row is dropped as the placeholder, so rows A, B and the placeholder
	 * give A and B.
	 */
	public List<OMDimensionItem> getItems() {
		List<OMDimensionItem> itemList = new ArrayList<OMDimensionItem>();
		for (TableItem item : table.getItems()) {
			OMDimensionItem dimItem = OM8.newAME(OMDimensionItem.class);
			dimItem.setName(item.getText());
			itemList.add(dimItem);
		}
		itemList.remove(itemList.size()-1); //Удаляем пустую строку
		return itemList;
	}

	private Table table = null;
	private TableColumn nameColumn;
	private TableEditor cellEditor;
	/**
	 * The row that currently stands for a new item; typing real text into it hands this role to a
	 * newly appended row.
	 */
	private TableItem placeHolder;
	
	private Composite buttonPanel = null;
	private Button addButton = null;
	private Button editButton = null;
	private Button removeButton = null;
	
	
	/**
	 * Read only by fillRows to seed the table; null yields a table holding just the placeholder
	 * row.
	 */
	private List<OMDimensionItem> items;
	
	private class EditMouseListener implements MouseListener {

		public void mouseDoubleClick(MouseEvent arg0) {
		}

		public void mouseDown(MouseEvent arg0) {
			// Only one editor exists at a time, so the previous Text is disposed before a new one
			// is placed. Its edits are already in its row, because the modify listener copies
			// every change as it is typed.
			Control editor = cellEditor.getEditor();
			if (editor != null) {
				editor.dispose();
			}
			Point pt = new Point(arg0.x, arg0.y);
			final TableItem item = table.getItem(pt);
			if (item != null) {
				// Captured at click time; the clearing branch below compares it with the current
				// row count to tell whether this row sits just above the placeholder.
				final int row = table.indexOf(item);
				final Text cell = new Text(table, SWT.NONE);
			    cell.setText(item.getText(0));
			    cell.setEditable(true);
			    cell.setEnabled(true);
			    cell.selectAll();
			    cell.setFocus();
			    cellEditor.setEditor(cell, item, 0);
			    cellEditor.minimumWidth = cell.getBounds().width;
			    cell.addModifyListener(new ModifyListener() {
					
					public void modifyText(ModifyEvent modifyEvent) {
						// Non-empty text is copied into the row on every keystroke. Typing into
						// the placeholder makes it a real row and appends a new placeholder after
						// it.
						if (!cell.getText().equals("")) {
							item.setText(0, cell.getText());
							if (placeHolder == item) {
								placeHolder = new TableItem(table, SWT.NONE);
								placeHolder.setText(0, EMPTY_ROW_TEXT);
							}
						} else {
							// Clearing the row just above the placeholder removes the placeholder
							// and makes this row the placeholder instead. For example, with rows
							// A, B and the placeholder (count 3), clearing B (row 1, which is 3-2)
							// leaves A plus a placeholder where B was. Clearing any other row
							// leaves its last non-empty text in the table.
							if (row == table.getItemCount()-2) {
								table.remove(row+1); //Удаляем пустую строку
								item.setText(EMPTY_ROW_TEXT);
								cell.setText(EMPTY_ROW_TEXT);
								cell.selectAll();								
								placeHolder = item;
							}
						}
					}
				});
			}
		}

		public void mouseUp(MouseEvent arg0) {
		}
		
	}

	public DimensionItemsEditor(Composite parent, int style) {
		this(parent, style, null);
	}


	public DimensionItemsEditor(Composite parent, int style, java.util.List<OMDimensionItem> items) {
		super(parent, style);
		this.items = items;
		initLayout();
	}

	private void initLayout() {
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		createTable();
		this.setLayout(layout);
		createButtons();
		this.setSize(new Point(300, 200));
	}


	private void createTable() {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		table = new Table(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLayoutData(gridData);
		table.setLinesVisible(true);
		nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(200);
		nameColumn.setText(DatabaseLabels.itemNameColumn);
		cellEditor = new TableEditor(table);
		cellEditor.grabHorizontal = true;
		cellEditor.horizontalAlignment = SWT.LEFT;
		table.addMouseListener(new EditMouseListener());
		this.fillRows();
	}

	private void fillRows() {
		if (items != null) {
			for (OMDimensionItem item : items) {
				TableItem tItem = new TableItem(table, SWT.NONE);
				tItem.setText(item.getName());
			}
		}
		placeHolder = new TableItem(table, SWT.NONE);
		placeHolder.setText(0, EMPTY_ROW_TEXT);
	}

	private void createButtons() {
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.grabExcessHorizontalSpace = false;
		gridData1.verticalAlignment = GridData.FILL;
		buttonPanel = new Composite(this, SWT.NONE);
		buttonPanel.setLayoutData(gridData1);
		addButton = new Button(buttonPanel, SWT.NONE);
		// Absolute bounds are used because the button panel is given no layout.
		addButton.setBounds(new org.eclipse.swt.graphics.Rectangle(5,8,55,27));
		addButton.setText(DatabaseLabels.addItemButton);
		editButton = new Button(buttonPanel, SWT.NONE);
		editButton.setBounds(new org.eclipse.swt.graphics.Rectangle(5,45,55,27));
		editButton.setText(DatabaseLabels.editItemButton);
		removeButton = new Button(buttonPanel, SWT.NONE);
		removeButton.setBounds(new org.eclipse.swt.graphics.Rectangle(5,108,55,27));
		removeButton.setText(DatabaseLabels.removeItemButton);
	}
}
