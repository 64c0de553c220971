/*
 * Editable four-column grid where each row describes an experiment parameter, with a remove button
 * beside it and help text below. A trailing empty placeholder row is kept at the end: a valid edit
 * in it turns it into a data row and appends a new placeholder, so getParameters and isValid treat
 * every row but the last as data. A click opens a one-cell Text editor through a shared
 * GridEditor, and that editor is disposed on the next click or removal. Edits in column 2 must
 * parse as an int, and edits in column 3 as a double, before they reach the row.
 */
package com.miremex.ui;

import com.miremex.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ParameterGridEditor extends Composite {

	private MonteCarloExperimentPage2 page;

	/**
	 * Titles and widths are read at the same index in createGrid, so the two arrays must keep the
	 * same length.
	 */
	static final String[] columnTitles = new String[] {
		DatabaseLabels.cdc ,
		DatabaseLabels.jl ,
		DatabaseLabels.nae,
		DatabaseLabels.gc
	};
	static final int[] columnWidths = new int[] {150, 150, 150, 150};
	
	private GridEditor cellEditor;
	private Grid grid;
	private GridItem placeholderItem;
	private Button removeButton;
	
	public ParameterGridEditor(Composite parent, int style, MonteCarloExperimentPage2 page) {
		super(parent, style);
		this.page = page;
		createLayout();
	}

	/**
	 * Closes any open cell editor first so it is not left over a removed row. It then removes
	 * every selected row, though updateButtons enables the button only for one non-last row.
	 */
	private SelectionListener removeListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			Control oldEditor = cellEditor.getEditor();
			if (oldEditor != null) oldEditor.dispose();
			
			int[] index = grid.getSelectionIndices();

			grid.remove(index);
			updateButtons();
		}
	};
	
	/**
	 * Finds the row under the pointer, then the column whose cell bounds contain the point, and
	 * opens a Text editor over that cell seeded with the cell's text.
	 */
	private class GridClickListener extends MouseAdapter {
		public void mouseDown(MouseEvent e) {
			Control oldEditor = cellEditor.getEditor();
			if (oldEditor != null) oldEditor.dispose();
	
			Point point = new Point(e.x, e.y);
			GridItem gridItem = grid.getItem(point);
			if (gridItem != null) {
				int itemIndex = grid.indexOf(gridItem);
				final GridItem item = grid.getItem(itemIndex);
				int column = -1;
				for (int i = 0; i < grid.getColumnCount(); i++) {
					Rectangle rect = item.getBounds(i);
					if (rect.contains(point)) {
						column = i;									
						final int columnFinal = column;

						final Text newEditor = new Text(grid, SWT.NONE);
						final GridItem originalItem = gridItem;
						final String originalText = originalItem.getText(columnFinal);
						newEditor.setText(originalItem.getText(columnFinal));
						newEditor.setFocus();
						newEditor.selectAll();
						
						// Registering the editor lets the next mouse click or removal find and
						// dispose it.
						cellEditor.setEditor(newEditor, gridItem, columnFinal);
						
						// Each keystroke is copied into the cell at once. An empty text is never
						// written, so clearing the editor leaves the old value in the cell.
						newEditor.addModifyListener(new ModifyListener() {
							public void modifyText(ModifyEvent e) {
								String newText = newEditor.getText();
								// Example: typing "1x" in column 2 fails parseInt, so the cell
								// goes back to the text it had when the editor opened, while the
								// editor itself still shows "1x".
								if (newText.length() > 0) {
									if (columnFinal == 2) {
										try {
											Integer.parseInt(newText);
										} catch (NumberFormatException ex) {
											originalItem.setText(columnFinal, originalText);
											return;
										}
									} else if (columnFinal == 3) {
										try {
											Double.parseDouble(newText);
										} catch (NumberFormatException ex) {
											originalItem.setText(columnFinal, originalText);
											return;
										}
									}
									originalItem.setText(columnFinal, newText);
									// The first non-empty, valid edit in the placeholder row makes
									// it a data row and appends a fresh empty placeholder.
									if (placeholderItem == originalItem) {
										placeholderItem = new GridItem(grid, SWT.NONE);
										placeholderItem.setText("");
									}
									page.setPageComplete(true);
								}
							}
						});
						updateButtons();
					}
				}
			}
		}
	};
	
	private void createLayout() {
		setLayout(new GridLayout(2, false));
		createGrid();
		createHelpText();
	}

	/**
	 * Lays out a label across both columns, then the grid in the first column and the remove
	 * button in the second; the placeholder row is added last.
	 */
	private void createGrid() {
		GridData gdTextLabel = new GridData();
		gdTextLabel.horizontalSpan = 2;
		Label textLabel = new Label(this, SWT.NONE);
		textLabel.setText(DatabaseLabels.ld);
		textLabel.setLayoutData(gdTextLabel);

		GridData gdGrid = new GridData(GridData.FILL, GridData.FILL, true, true);
		grid = new Grid(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		grid.setLayoutData(gdGrid);
		grid.setLinesVisible( true );
		grid.setHeaderVisible( true ); 

		for ( int i = 0; i < columnTitles.length; i++ ) {
			GridColumn column = new GridColumn( grid, SWT.NONE );
			column.setText( columnTitles[ i ] );
			column.setWidth( columnWidths[ i ] );
		}

		cellEditor = new GridEditor(grid);
		// grabHorizontal makes the editor fill the whole cell width.
		cellEditor.grabHorizontal = true;
		cellEditor.horizontalAlignment = SWT.LEFT;
		
		grid.addMouseListener(new GridClickListener());
			
		GridData gdRemoveButton = new GridData();
		gdRemoveButton.verticalAlignment = GridData.BEGINNING;
		removeButton = new Button(this, SWT.NONE);
		removeButton.setLayoutData(gdRemoveButton);
		removeButton.addSelectionListener(removeListener);

		ImageDescriptor imageDescriptor = NewExperimentWizard.images.findImage("Remove", ImageManager.ImageType.TOOLBAR);
		final Image image = imageDescriptor.createImage();
		if (imageDescriptor != null) {
			removeButton.setImage(image);
			removeButton.addDisposeListener(new DisposeListener() {				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();					
				}
			});
		}

		placeholderItem = new GridItem(grid, SWT.NONE);
		placeholderItem.setText("");

		updateButtons();
	}
	
	/**
	 * Example with three rows, the last being the placeholder: selecting row 1 enables remove,
	 * selecting row 2 disables it, and selecting two rows disables it. The page is marked complete
	 * either way; the real check is isValid.
	 */
	private void updateButtons() {
		int[] indices = grid.getSelectionIndices();
		if (indices.length > 0) {
			int index = indices[0];
			removeButton.setEnabled(indices.length == 1 && index < grid.getItemCount() - 1);
		}  else {
			removeButton.setEnabled(false);
		}
		page.setPageComplete(true);
	}
	
	/**
	 * Column 0 is never required to be filled; only the cells from column 1 on are checked. For
	 * example, [a, int, 5, 1.0] above an empty placeholder passes, while [a, int, , 1.0] above it
	 * fails. A grid with no rows is invalid.
	 */
	public boolean isValid() {
		if (grid.getItemCount() == 1) {
			// if first line is incomplete and no further rows - invalid
			return TableUtils.isRowFilledFrom(1, grid.getItem(0))
				|| TableUtils.isRowEmptyFrom(1, grid.getItem(0));
		} else if (grid.getItemCount() > 1) {
			// all rows except the last should be completely filled
			for (int i = 0; i < grid.getItemCount() - 1; i++) {
				if (!TableUtils.isRowFilledFrom(1, grid.getItem(i))) {
					return false;
				}
			}
			int row = 0;
			int column = 0;
			// the last row should be completely filled or completely empty
			return TableUtils.isRowEmptyFrom(column, grid.getItem(grid.getItemCount() - 1))
				|| TableUtils.isRowFilledFrom(1, grid.getItem(grid.getItemCount() - 1));
		} else {
			return false;
		}
	}
	
	public boolean isPageComplete() {
		return isValid();
	}

	/**
	 * Skips the last row as the placeholder. Column 2 goes through Integer.parseInt, so an empty
	 * or non-numeric cell throws NumberFormatException; isValid checks only that cells are filled.
	 */
	public ExperimentVariable[] getParameters() {
		List<ExperimentVariable> list = new ArrayList<ExperimentVariable>();
		Object paramValue;
		for (int i = 0; i < grid.getItemCount() - 1; i++) {
			GridItem item = grid.getItem(i);
			String name = item.getText(0);
			String type = item.getText(1);
			int values = Integer.parseInt(item.getText(2));
			String defaultValue = item.getText(3);
			ExperimentVariable parameter = new ExperimentVariable(
				name, type, values, defaultValue);
			list.add(parameter);
		}
		return list.toArray(new ExperimentVariable[list.size()]);
	}

	private void createHelpText() {
		// The help text is made read-only and given the composite's background so it reads like a
		// label.
		Text helpText = new Text(this, SWT.MULTI | SWT.WRAP);
		helpText.setText(DatabaseLabels.ah);
		helpText.setEditable(false);
		helpText.setBackground(getBackground());
		GridData gdHelpText = new GridData();
		gdHelpText.horizontalSpan = 2;
		gdHelpText.horizontalAlignment = GridData.FILL;
		gdHelpText.verticalAlignment = GridData.FILL;
		gdHelpText.grabExcessHorizontalSpace = true;
		helpText.setLayoutData(gdHelpText);
	}
}
