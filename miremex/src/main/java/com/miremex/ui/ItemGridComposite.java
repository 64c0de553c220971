/*
 * Builds an editable Nebula grid with two plain columns followed by two column groups of three
 * sub-columns each, plus a remove button beside it and hint texts above and below. A mouse press
 * opens a Text editor over the clicked cell through one shared GridEditor. Each keystroke is
 * checked against the column's number rule and then either written into the row or undone. The
 * bottom row starts as an empty placeholder, and editing it appends a new placeholder, so getRows
 * and isComplete treat the last row as outside the data. The owning wizard page is marked complete
 * after accepted edits and after remove-button updates.
 */
package com.miremex.ui;

import com.miremex.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Editable grid of table entries shown on a wizard page; the last row is an empty
 * placeholder that turns into a new row once edited.
 */
public class ItemGridComposite extends Composite {
	/**
	 * Wizard page whose completion flag is set to true after every accepted edit and every
	 * remove-button update.
	 */
	private MonteCarloExperimentPage page;

    /**
     * Current empty bottom row. The modify listener compares it by identity to detect that the
     * user has started filling it, and then replaces it with a newly appended row.
     */
    private GridItem placeholderItem;
    private Grid grid;
    private Button removeButton;
    /**
     * Shared by all cells, so at most one Text is attached at a time; the previous one is disposed
     * before another cell is edited or rows are removed.
     */
    private GridEditor cellEditor;

	public ItemGridComposite(Composite parent, int style, MonteCarloExperimentPage page) {
		super(parent, style);
		this.page = page;
		initLayout();
	}

	/**
	 * Disposes any open cell editor first, so no Text stays attached to a row being removed. It
	 * then deletes the selected rows and re-evaluates whether the button stays enabled.
	 */
	private SelectionListener removeListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			Control oldEditor = cellEditor.getEditor();
			if (oldEditor != null) {
				oldEditor.dispose();
			}
			int[] selIndices = grid.getSelectionIndices();
			grid.remove(selIndices);
            updateRemoveButton();
        }
	};
	
    /**
     * Finds the row under the mouse press, then tests each column's bounds to find the cell, and
     * attaches a fresh Text editor to it. A press outside any item only closes the previous
     * editor.
     */
    private class MouseCellEditor extends MouseAdapter {
		@Override
		public void mouseDown(final MouseEvent e) {
			Control oldEditor = cellEditor.getEditor();
			if (oldEditor != null) {
				oldEditor.dispose();
			}
			Point pt = new Point(e.x, e.y);
			final GridItem item = grid.getItem(pt);
			if (item != null) { // cell!!!
				int index = grid.indexOf(item);
				GridItem row = grid.getItem(index);
				for (int columnIndex = 0; columnIndex < grid.getColumnCount(); columnIndex++) {
					if (row.getBounds(columnIndex).contains(pt)) {
						Text newEditor = new Text(grid, SWT.NONE);
						final int columnIndex_1 = columnIndex;
						// Original cell text, kept so that an invalid keystroke can restore it.
						final String into = item.getText(columnIndex);
						newEditor.setText(into);
						newEditor.setFocus();
						newEditor.selectAll();
						cellEditor.setEditor(newEditor, item, columnIndex);

						newEditor.addModifyListener(new ModifyListener() {
							public void modifyText(ModifyEvent me) {
								String newText = newEditor.getText();
								// Empty text is neither checked nor written back, so clearing the
								// field leaves the cell's last accepted value and does not grow
								// the grid.
								if (newText.length() > 0) {
									// Columns 2 and 5 must parse as int and then fall through to
									// the double check, which columns 3, 4, 6 and 7 also get;
									// columns 0 and 1 accept any text. For example, "1.5" in
									// column 2 resets the cell to its original text, but the same
									// input is accepted in column 3.
									switch (columnIndex_1) {
										case 2:
										case 5: // integers are expected in these columns
												try {
													Integer.parseInt(newText);
												} catch (NumberFormatException ex) {
													item.setText(columnIndex_1, into);
													return;
												}
												// falls through: the value must also parse as a number
										case 3:
										case 4:
										case 6:
										case 7: try {
													Double.parseDouble(newText);
												} catch (NumberFormatException ex) {
													item.setText(columnIndex_1, into);
													return;
												}
												break;
										case 0:
										case 1:
										default: break;
									}
									item.setText(columnIndex_1, newText);
									// changed the bottom row - need to add another row
									if (placeholderItem == item) {
										placeholderItem = new GridItem(grid, SWT.NONE);
										placeholderItem.setText("");
									}
									page.setPageComplete(true);
								}
							}
						});

						// Refreshes the remove button for the current selection, which also marks
						// the page complete.
						updateRemoveButton();
					}
				}
			}
		}
	}
    
	private void initLayout() {
		// Two layout columns: the grid fills the first and the remove button sits in the second,
		// while the top label and the footer text span both.
		setLayout(new GridLayout(2, false));
		buildControls();
		createHintText();
	}

	private void buildControls() {
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		Label costumeHintLabel = new Label(this, SWT.NONE);
		costumeHintLabel.setText(DatabaseLabels.experimentTableHint);
		costumeHintLabel.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL, SWT.FILL, true, true);
		grid = new Grid(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		grid.setLayoutData(gridData);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);

		String[] headers = { DatabaseLabels.collectionColumnHeader, DatabaseLabels.basicClassColumnHeader },

		subHeaders = { DatabaseLabels.countColumnHeader, DatabaseLabels.startColumnHeader, DatabaseLabels.endColumnHeader };

		String group1 = DatabaseLabels.firstColumnGroupHeader,
		group2 = DatabaseLabels.secondColumnGroupHeader;

		// Each column is twice the width of its widest header text.
		final int headerWidth = 2 * TableUtils.maxTextWidth(headers);
		final int subHeaderWidth = 2 * TableUtils.maxTextWidth(subHeaders);

		GridColumn gridColumn = new GridColumn(grid, SWT.NONE);
		gridColumn.setText(headers[0]);
		gridColumn.setWidth(headerWidth);

		gridColumn = new GridColumn(grid, SWT.NONE);
		gridColumn.setText(headers[1]);
		gridColumn.setWidth(headerWidth);

		// The same three sub-headers appear under each of the two group headers, giving columns 2
		// to 4 and 5 to 7.
		GridColumnGroup gg1 = new GridColumnGroup(grid, SWT.NONE);
		gg1.setText(group1);
		GridColumn gc = new GridColumn(gg1, SWT.NONE);
		gc.setText(subHeaders[0]);
		gc.setWidth(subHeaderWidth);
		gc = new GridColumn(gg1, SWT.NONE);
		gc.setText(subHeaders[1]);
		gc.setWidth(subHeaderWidth);
		gc = new GridColumn(gg1, SWT.NONE);
		gc.setText(subHeaders[2]);
		gc.setWidth(subHeaderWidth);

		GridColumnGroup gg2 = new GridColumnGroup(grid, SWT.NONE);
		gg2.setText(group2);
		gc = new GridColumn(gg2, SWT.NONE);
		gc.setText(subHeaders[0]);
		gc.setWidth(subHeaderWidth);
		gc = new GridColumn(gg2, SWT.NONE);
		gc.setText(subHeaders[1]);
		gc.setWidth(subHeaderWidth);
		gc = new GridColumn(gg2, SWT.NONE);
		gc.setText(subHeaders[2]);
		gc.setWidth(subHeaderWidth);

		// grabHorizontal stretches the editor Text to the full cell width.
		cellEditor = new GridEditor(grid);
		cellEditor.grabHorizontal = true;
		cellEditor.horizontalAlignment = SWT.LEFT;
		grid.addMouseListener(new MouseCellEditor());

		GridData buttonData = new GridData();
		buttonData.verticalAlignment = SWT.BEGINNING;
		removeButton = new Button(this, SWT.NONE);
		removeButton.setLayoutData(buttonData);
		removeButton.addSelectionListener(removeListener);

		// The icon is optional. When it is found, the created Image belongs to this button and is
		// disposed with it, because SWT images are not freed by garbage collection.
		ImageDescriptor descriptor = NewExperimentWizard.images.findImage("Remove", ImageManager.ImageType.TOOLBAR);
		if (descriptor != null) {
			final Image removeImage = descriptor.createImage();
			removeButton.setImage(removeImage);
			removeButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					removeImage.dispose();
				}
			});
		}

		// Initial placeholder row, which is the only row of a fresh grid.
		placeholderItem = new GridItem(grid, SWT.NONE);
		placeholderItem.setText("");

		updateRemoveButton();
	}

	/**
	 * Enables removal only when exactly one row is selected and it is not the last row. With 3
	 * rows, selecting index 1 enables the button and selecting index 2 disables it.
	 */
	private void updateRemoveButton() {
        int[] selIndices = grid.getSelectionIndices();
        if (selIndices.length > 0) {
            int selectedIndex = selIndices[0]; // we support only single selection
            removeButton.setEnabled (selIndices.length == 1 && selectedIndex < grid.getItemCount() - 1);
        }
        else {
            removeButton.setEnabled (false);
        }
		page.setPageComplete(true);
	}

	/**
	 * Converts every row except the last into a TableEntry. Columns 2 and 5 go through
	 * Integer.parseInt, which throws NumberFormatException when such a cell is empty or not an
	 * integer.
	 */
	public TableEntry[] getRows() {
        List<TableEntry> entries = new ArrayList<TableEntry>();
		for (int i = 0; i < grid.getItemCount() - 1; i++) { // skip the placeholder row
			GridItem item = grid.getItem(i);
			String colle = item.getText(0),
					basic = item.getText(1);
			int beads = Integer.parseInt(item.getText(2));
			String startAt = item.getText(3),
					finish = item.getText(4);
			int replics = Integer.parseInt(item.getText(5));
			String executeIn = item.getText(6),
					secRate = item.getText(7);
			entries.add(new TableEntry(colle, basic, beads, startAt, finish, replics, executeIn, secRate));
		}

        TableEntry[] data = entries.toArray(new TableEntry[entries.size()]);
		return data;
	}

	/**
	 * With one row, that row must pass TableUtils' filled or empty check starting at column 1.
	 * With more rows, every row before the last must pass the filled check from column 1, and the
	 * last row must pass the empty check from column 0 or the filled check from column 1. A grid
	 * with no rows is never complete.
	 */
	public boolean isComplete() {
		if (grid.getItemCount() == 1) {
			// the only row must be either filled or empty
			return TableUtils.isRowFilledFrom(1, grid.getItem(0)) ||
					TableUtils.isRowEmptyFrom(1, grid.getItem(0));
		}
		else if (grid.getItemCount() > 1) {
			// all rows except the last one must be filled
			for (int i = 0; i < grid.getItemCount() - 1; i++) {
				if (!TableUtils.isRowFilledFrom(1, grid.getItem(i))) {
					return false;
				}
			}
			int rows = 0, empty = 0;

			boolean emptyLast = TableUtils.isRowEmptyFrom(0, grid.getItem(grid.getItemCount() - 1)),
					filledLast = TableUtils.isRowFilledFrom(1, grid.getItem(grid.getItemCount() - 1));
			boolean cond = emptyLast || filledLast;
			return cond;
		}
		return false;
	}

	/**
	 * Read-only wrapping footer text that spans both layout columns and takes the composite's
	 * background.
	 */
	private void createHintText() {
		Text text = new Text(this, SWT.MULTI | SWT.WRAP);
		text.setText(DatabaseLabels.experimentTableFooterHint);
		text.setEditable(false);
		text.setBackground(getBackground());
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		text.setLayoutData(gridData);
	}
}
