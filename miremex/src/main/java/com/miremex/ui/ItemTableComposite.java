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
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * This composite displays selected experiments in the table. 
 */

public class ItemTableComposite extends Composite {
	/** Page of this table*/
	private CompareRunsExperimentPage page;
	
	public static final Font dialogFont = new Font( Display.getCurrent(), "org.eclipse.jface.dialogfont", 10, SWT.NORMAL );  //$NON-NLS-1$

	/** Grid for this table */
	private Grid grid;

	/** Editor for editing cell with combobox and text field */
	private GridEditor cellEditor;

	/** Empty row of the table */
	private GridItem emptyRow;

	/** Remove experiment button  */
	private Button removeButton;
	
	/**
	 * The constructor 
	 */
	public ItemTableComposite(Composite parent, int style, CompareRunsExperimentPage page2) {
		super(parent, style);
		this.page = page2;
		initLayout();
		createHint();
	}

	private void initLayout() {
		setLayout(new GridLayout(2, false));
		createGrid();
	}
	/** Listener on remove button that delete selected row from the table*/
	private SelectionListener removeListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			// save the changed value of cell
			Control oldEditor = cellEditor.getEditor();
			if (oldEditor != null)
				oldEditor.dispose();

			// remove selected experiment
			int[] indices = grid.getSelectionIndices();
			grid.remove(indices);
			updateButtons();
		}
	};

	/**
	 * Cell click listener of the table that makes editable selected fields of the grid
	 */
	private class CellClickListener extends MouseAdapter {
		@Override
		public void mouseDown(MouseEvent event) {

			// save the changed value of cell
			Control oldEditor = cellEditor.getEditor();
			if (oldEditor != null)
				oldEditor.dispose();

			// identify the selected row & column, make the cell editable, and fill it with editable value
			Point pt = new Point(event.x, event.y);
			final GridItem row = grid.getItem(pt);
			if (row != null) {
				int rowNumber = grid.indexOf(row);
				final GridItem item = grid.getItem(rowNumber);

				// check which cell in a row was clicked in order to edit its content
				int numColumns = grid.getColumnCount();
				for (int i = 0; i < numColumns; i++) {
					if (item.getBounds(i).contains(pt)) {
						// text editor location, value, start editing, add listener
						final int column = i;
						if (column == 0) {
							final CCombo combo = new ALCombo(grid, SWT.READ_ONLY);
							combo.add(DatabaseLabels.chartTypeDataset);
							combo.add(DatabaseLabels.chartTypeHistogram);

							combo.setText(row.getText(column));
							combo.setFocus();
							cellEditor.setEditor(combo, row, column);

							combo.addSelectionListener(new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									if (combo.getText() != ""){
										row.setText(column, combo.getText());
										if (emptyRow == row) {
											// create a new empty row
											emptyRow = new GridItem(grid, SWT.NONE);
											emptyRow.setText(""); //$NON-NLS-1$
										}
										page.setPageComplete(true);
									}
									
								}
							});
						} else {
							final Text text = new Text(grid, SWT.NONE);
							text.setText(row.getText(column));
							text.setFocus();
							text.selectAll();
							cellEditor.setEditor(text, row, column);

							text.addModifyListener(new ModifyListener() {
								public void modifyText(ModifyEvent me) {
									String s = text.getText();
									row.setText(column, s);
									if (s != "") {
										if (emptyRow  == row) {
											// create a new empty row
											emptyRow = new GridItem(grid, SWT.NONE);
											emptyRow.setText(""); //$NON-NLS-1$
										}
									}
									page.setPageComplete(true);
								}
							});
						}

						updateButtons();
					}
				}
			}
		}
	}
	
	private void updateButtons() {
		int[] indices = grid.getSelectionIndices();

		if (indices.length > 0) {
			int firstSelection = indices[0];
			removeButton.setEnabled((indices.length == 1) && (firstSelection < grid.getItemCount() - 1));
		} else {
			removeButton.setEnabled(false);
		}
		page.setPageComplete(true);
	}
	
	
	/**
	 * Creates grid for this composite
	 * A new empty row is added at the end of the grid.
	 */
	private void createGrid() {
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		grid = new Grid(this, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		
		
		grid.setLayoutData(gridData);
		grid.setLinesVisible(true);
		grid.setHeaderVisible(true);

		// create columns and set their widths
		final GridColumn colName = new GridColumn(grid, SWT.NONE);
		colName.setText(DatabaseLabels.typeColumn);
		colName.setWidth(100);

		final GridColumn colValue = new GridColumn(grid, SWT.NONE);
		colValue.setText(DatabaseLabels.nameColumn);
		colValue.setWidth(250);
		
		final GridColumn description = new GridColumn(grid, SWT.NONE);
		description.setText(DatabaseLabels.descriptionColumn);
		description.setWidth(400);

		// cell editor
		cellEditor = new GridEditor(grid);
		// editor should resize with the cell
		cellEditor.grabHorizontal = true;
		cellEditor.horizontalAlignment = SWT.LEFT;

		// add listener to handle cell click
		grid.addMouseListener(new CellClickListener());

		// create and add remove button
		GridData buttonGD = new GridData();
		buttonGD.verticalAlignment = SWT.BEGINNING;

		removeButton = new Button(this, SWT.NONE);
		removeButton.setLayoutData(buttonGD);
		removeButton.addSelectionListener(removeListener);

		// get image descriptor and create image
		ImageDescriptor descriptor = NewExperimentWizard.images.findImage("Remove", ImageManager.ImageType.TOOLBAR); //$NON-NLS-1$

		if (descriptor != null) {
			final Image image = descriptor.createImage();
			removeButton.setImage(image);
			removeButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}

		// create a new empty row
		emptyRow = new GridItem(grid, SWT.NONE);
		emptyRow.setText("");
		updateButtons();
	}
	
	/**
	 * Checks that every row but the last one is filled and the last one is either empty or filled
	 */
	public boolean isComplete(){
		int itemCount = grid.getItemCount();
		if (itemCount>0){  // empty row is also item
			for (int i=0; i<itemCount-1; i++){
				GridItem item = grid.getItem(i);
				if (false == TableUtils.isRowFilledFrom(0, item)){
					return false;
				}
			}
			GridItem item = grid.getItem(itemCount-1);
			if (!(TableUtils.isRowEmptyFrom(0, item)||TableUtils.isRowFilledFrom(0, item))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Creates array of ExperimentSettings from the rows of the table
	 */
	public ExperimentSetting[] getItems(){
		List<ExperimentSetting> experiments = new ArrayList<ExperimentSetting>();
		for (int i=0; i<grid.getItemCount()-1; i++){
			GridItem item = grid.getItem(i);
			experiments.add(
					new ExperimentSetting(
							item.getText(0).equals("") ? null : (item.getText().equals(DatabaseLabels.chartTypeDataset) ? ExperimentSetting.ChartDataType.PRIMARY : ExperimentSetting.ChartDataType.SECONDARY),
							item.getText(2), item.getText(1)));
		}
		return experiments.toArray(new ExperimentSetting[experiments.size()]);
	}
	
	/**
	 * Adds the comment under the table
	 */
	private void createHint(){
		final String message = DatabaseLabels.experimentTableHint;
		Text editor = new Text(this, SWT.MULTI | SWT.WRAP);
		editor.setText(message);
		editor.setEditable(false);
		editor.setBackground(getBackground());
		GridData data = new GridData();
		data.horizontalSpan = 2;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		editor.setLayoutData(data);

	}
}
