/*
 * Editable three-column table of chart series (name, type, data) with a Remove button and a hint
 * text, owned by a SensitivityExperimentPage. The grid keeps one blank row at its end. A mouse
 * press opens an in-place editor on the clicked cell, and once the blank row gets a value a fresh
 * blank row is appended. getSeries turns every row except that trailing one into ExperimentSetting
 * objects, and isComplete checks rows through TableUtils.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.components.combo.ALCombo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Text;

public class SeriesEditorComposite extends Composite {
	/**
	 * Owning page, marked complete on edits and on every button refresh.
	 */
	SensitivityExperimentPage page;
	
	private Grid grid;
	private GridEditor editor;
	private Button removeButton;
	// an empty item in the end of the grid
	private GridItem emptyItem;
	
	public SeriesEditorComposite(Composite parent, int style,  SensitivityExperimentPage page) {
		super(parent, style);
		
		this.page = page;
		
		// The grid and button are created first so they fill the two columns of the first layout
		// row. The note spans both columns and therefore lands below them.
		initLayout();
	}
	
	private void initLayout() {
		GridLayout layout = new GridLayout(2, false);
		setLayout(layout);
		
		createGrid();
		
		createHeaderNote();
	}
	
	
	/**
	 * Handles presses on the grid. It closes any open editor and finds the cell under the pointer.
	 * It then opens a read-only type combo for column 1 or a text field for any other column, both
	 * through the shared GridEditor.
	 */
	private class CellMouseListener extends MouseAdapter {
		public void mouseDown(MouseEvent e) {
			// Only one editor control exists at a time. Because it is disposed before hit-testing,
			// a press outside any row simply closes it.
			Control oldEditor = editor.getEditor();
			if (oldEditor != null)
				oldEditor.dispose();

			Point pt = new Point(e.x, e.y);
			final GridItem item = grid.getItem(pt);
			if (item == null) {
				return;
			}
	
			int row = grid.indexOf(item);
			final GridItem row0 = grid.getItem(row);
			// The row comes from the point, and the column is found by testing each cell's bounds.
			// If no cell contains the point, no editor opens and the buttons are not refreshed.
			for (int i = 0; i < grid.getColumnCount(); i++) {
				Rectangle rect = row0.getBounds(i);
				if (rect.contains(pt)) {
					final int column = i;
					if (column == 1) {   // series type
						final CCombo combo = new ALCombo(grid, SWT.READ_ONLY);
						for (ExperimentSetting.ChartDataType type : ExperimentSetting.ChartDataType.values())
							combo.add(UILabelsProvider.getLabelByChartDataType(type));
						// Shows the cell's current label; the selection handler below ignores an
						// empty text.
						combo.setText(item.getText(column));
						combo.setFocus();
						editor.setEditor(combo, item, column);
						combo.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent event) {
								// don't process empty value
								if ("".equals(combo.getText())) {
									return;
								}
								
								item.setText(column, combo.getText());
								
								// create new empty row in the end after setting the series type
								if (emptyItem == item) {
									emptyItem = new GridItem(grid, SWT.NONE);
									emptyItem.setText("");
								}
								
								SeriesEditorComposite.this.page.setPageComplete(true);
	
							}
						});
						// Losing focus writes the combo text back to the cell even when it is
						// empty. A non-empty value in the blank row still appends a new blank row.
						combo.addFocusListener(new FocusAdapter() {
							public void focusLost(FocusEvent focusEvent) {
								String text = combo.getText();
								item.setText(column, text);
	
								// create new empty row in the end after setting the series type
								if (!"".equals(text) && emptyItem == item) {
									emptyItem = new GridItem(grid, SWT.NONE);
									emptyItem.setText("");
								}
							}
						});
					}  
					else {
						final Text text = new Text(grid, SWT.NONE);
						text.setText(item.getText(column));
						text.setFocus();
						text.selectAll();
						editor.setEditor(text, item, column);
						text.addModifyListener(new ModifyListener() {
							public void modifyText(ModifyEvent event) {
                                String txt = text.getText();
								item.setText(column, txt);

								// Typing into the name or data column of a row with no type fills
								// in the PRIMARY label, so any row that gets text also gets a
								// type.
								String dataType = item.getText(1);
								if (!"".equals(txt) && "".equals(dataType)) {
                                    item.setText(1,
                                        UILabelsProvider.getLabelByChartDataType(
                                            ExperimentSetting.ChartDataType.PRIMARY));
								}
								
								SeriesEditorComposite.this.page.setPageComplete(true);

								// create new empty row in the end after setting a value
								if (!"".equals(txt) && emptyItem == item) {
									emptyItem = new GridItem(grid, SWT.NONE);
									emptyItem.setText("");
								}
							};
						});
					}	
					updateButtons();
				}
			}
		}		
	}
		
	/**
	 * Closes any open editor first, because the editor may be attached to the row about to be
	 * removed.
	 */
	private SelectionListener removeListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			Control oldEditor = editor.getEditor();
			if (oldEditor != null)
				oldEditor.dispose();
			
			// The same rule as in updateButtons is checked again here, so this removes exactly one
			// row and never the trailing empty row.
			int[] sel = grid.getSelectionIndices();
			if (sel.length != 1 || sel[0] >= grid.getItemCount() - 1) {
				updateButtons();
				return;
			}
			grid.remove(sel);
			updateButtons();
		}
	};

	private void createGrid() {
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		grid = new Grid(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		grid.setLayoutData(gridData);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);

		String[] columns = new String[] { DialogMessages.seriesNameColumn, DialogMessages.seriesTypeColumn,
				DialogMessages.seriesDataColumn };
		// Column widths in pixels for name, type and data, in that order.
		int[] widths = new int[] { 150, 100, 400 };
		for (int i = 0; i < columns.length; i++) {
			GridColumn column = new GridColumn(grid, SWT.NONE);
			column.setText(columns[i]);
			column.setWidth(widths[i]);
		}

		// grabHorizontal stretches each editor control to the full cell width.
		editor = new GridEditor(grid);	
		editor.grabHorizontal = true;
		editor.horizontalAlignment = SWT.LEFT;
		grid.addMouseListener(new CellMouseListener());

		GridData vertData = new GridData();
		vertData.verticalAlignment = SWT.BEGINNING;
		removeButton = new Button(this, SWT.NONE);
		removeButton.setLayoutData(vertData);
		removeButton.addSelectionListener(removeListener);
		ImageDescriptor descr =
			NewExperimentWizard.images.findImage("Remove", ImageManager.ImageType.TOOLBAR);
		if (descr != null) { 
			// The image is created for this button and disposed with it, since SWT images hold
			// native resources.
			final Image image = descr.createImage();
			removeButton.setImage(image);
			removeButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();				
				}
			});
		}
		
		// create one empty row in the end
		emptyItem = new GridItem(grid, SWT.NONE);
		emptyItem.setText("");
		
		updateButtons();
	}

	private void updateButtons() {
		final int[] sel = grid.getSelectionIndices();
		if (sel.length > 0) {
			final int last = sel[sel.length - 1];
			// Enabled only when exactly one row is selected and it is not the trailing blank row.
			// For example, with 4 items, selecting index 3 disables it.
			removeButton.setEnabled(sel.length == 1 && last < grid.getItemCount() - 1);
		} else {
			removeButton.setEnabled(false);
		}

		// The page is marked complete on every refresh, whatever the grid contains.
		page.setPageComplete(true);
	}
	
	public ExperimentSetting[] getSeries() {
		List<ExperimentSetting> result = new ArrayList<ExperimentSetting>();
		ExperimentSetting s = null;
		// iterate all rows except the last 
		for (int i = 0; i < grid.getItemCount() - 1; i++) {
			GridItem item = grid.getItem(i);
			String name = item.getText(0);
			String type = item.getText(1);
			String data = item.getText(2);
			// Cells are read as name, type, data, while the constructor takes type, data, name.
			// The type label is mapped back to a ChartDataType.
			s = new ExperimentSetting(UILabelsProvider.getChartDataTypeByLabel(type), data, name);
			result.add(s);
		}
		return result.toArray(new ExperimentSetting[result.size()]);
	}
	
	public boolean isComplete() {
		// When only the blank row exists, that row itself is checked from column index 1.
		if (grid.getItemCount() == 1)
			return TableUtils.isRowFilledFrom(1, grid.getItem(0));

		if (grid.getItemCount() > 1) {
			// all rows except the last must be filled
			for (int row = 0; row < grid.getItemCount() - 1; row++) {
				if (!TableUtils.isRowFilledFrom(1, grid.getItem(row)))
						return false;
			}
			
			// the last row may remain untouched or be filled
			boolean lastRowIsEmpty = TableUtils.isRowEmptyFrom(0, grid.getItem(grid.getItemCount() - 1));
			boolean lastRowFilled =  TableUtils.isRowFilledFrom(1, grid.getItem(grid.getItemCount() - 1));
			
			if (lastRowIsEmpty || lastRowFilled)
				return true;
			
			return false;
		}
		else
			return false;
	}
	
	// create note (hint) below the grid
	private void createHeaderNote() {
		// A read-only wrapping text painted with the composite background, so it reads as a label.
		Text note = new Text(this, SWT.MULTI | SWT.WRAP);
        note.setText(DialogMessages.seriesEditorNote);
        note.setEditable(false);
        note.setBackground(getBackground());
        GridData gridData = new GridData();
        // Spans both layout columns so it sits under the grid and the button.
        gridData.horizontalSpan = 2;
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = SWT.FILL;
        gridData.grabExcessHorizontalSpace = true;
        note.setLayoutData(gridData);

	}
}
