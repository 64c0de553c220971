/*
 * Extends the table-name composite with a checkable list of the model's database tables and views.
 * Each check or uncheck is written straight into the caller's selectedTables set, and validation
 * then reruns. configureContainer builds the label and table and pre-checks rows already in the
 * set. setDefaultFocusControl attaches those widgets below the given control with form data, so
 * configureContainer must have created them first. validateName adds a warning when the name is
 * otherwise OK but no table is checked.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;

public class DatabaseSelectionComposite extends DatabaseTableNameComposite {
	
	/**
	 * Shared with the caller: the check listener changes this set in place, and getSelectedTables
	 * returns the same instance.
	 */
	private Set<OMAbstractDatabaseTable<?>> selectedTables;
	private Label infoLabel;
	private Composite tableComposite;
	
	public DatabaseSelectionComposite(Composite parent, OMModel model, DatabaseGroup group, Set<OMAbstractDatabaseTable<?>> selectedTables, Consumer<IStatus> consumer) {
		super(parent, model, group, consumer);
		this.selectedTables = selectedTables;
		// Controls are built only after selectedTables is assigned, because the pre-check loop
		// reads it.
		createControls();
	}


	@Override
	@SuppressWarnings("restriction")
	void configureContainer(Composite container) {
		infoLabel = new Label(container, SWT.WRAP);
		infoLabel.setText(DialogMessages.DATABASE_TABLES_LABEL);
		
		final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
		final Image tableImage = im.findImage("DatabaseTable", ImageManager.ImageType.OBJECT).createImage();
		final Image viewImage = im.findImage("DatabaseView", ImageManager.ImageType.OBJECT).createImage();
		
		// Images made with createImage are owned by this composite, so both are freed when the
		// container is disposed.
		container.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				tableImage.dispose();
				viewImage.dispose();				
			}
		});
		
		tableComposite = new Composite(container, SWT.NONE);

		TableViewer viewer = new TableViewer(tableComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
		viewer.setContentProvider(new ArrayContentProvider());
		
		TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.NONE);
		tvc.getColumn().pack();
		tvc.getColumn().setText(DialogMessages.TABLE_NAME_COLUMN);
		tvc.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				return ((OMAbstractDatabaseTable<?>)element).getName();
			}

			@Override
			public Image getImage(Object element) {								
				// Elements that are not OMDatabaseTable instances get the view icon.
				return element instanceof OMDatabaseTable ? tableImage : viewImage;
			}							
		});				
		
		viewer.getTable().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ignores plain row selection; only toggling a checkbox reports detail SWT.CHECK.
				if(e.detail != SWT.CHECK)
					return;
				
				TableItem item = (TableItem)e.item;
				OMAbstractDatabaseTable<?> table = (OMAbstractDatabaseTable<?>)item.getData();
				if(item.getChecked())
					selectedTables.add(table);
				else
					selectedTables.remove(table);
				
				// Revalidates at once, so the empty-selection warning appears or clears as boxes
				// change.
				validateAndNotify();
			}
			
		});
		
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableComposite.setLayout(tableLayout);
		// The single column takes all the width (weight 100) with a minimum of 50, and it can be
		// resized.
		tableLayout.setColumnData(tvc.getColumn(),new ColumnWeightData(100,50, true));
				
		// Rows come in fixed groups: tables, valid views, log tables, then log views. Each group
		// is sorted by name on its own, so the whole list is not sorted.
		List<OMAbstractDatabaseTable<?>> elements = new ArrayList<>(ModelUtilities.sortByName(getModel().getDatabase().getTables()));
		
		// Views flagged invalid are left out and so cannot be chosen here.
		elements.addAll(ModelUtilities.sortByName(getModel().getDatabase().getViews().stream().filter(v -> !v.isInvalid()).collect(Collectors.toList())));
		
		elements.addAll(ModelUtilities.sortByName(getModel().getDatabase().getLogTables()));
		
		elements.addAll(ModelUtilities.sortByName(getModel().getDatabase().getLogViews()));
		
		viewer.setInput(elements);
		
		// Only the first checked row is scrolled into view and selected; later checked rows are
		// just checked.
		boolean hasSelection = false;
		
		for(TableItem ti : viewer.getTable().getItems()){
			boolean checked = selectedTables.contains(ti.getData());
			ti.setChecked(checked);
			if(checked && !hasSelection){
				hasSelection = true;
				viewer.getTable().showItem(ti);
				viewer.getTable().setSelection(ti);
			}
		}		
	}

	@Override
	String getLabelText() {
		return DialogMessages.TABLE_SELECTION_LABEL;
	}
	
	public Set<OMAbstractDatabaseTable<?>> getSelectedTables() {
		return selectedTables;
	}
	
	@Override
	String getNameHint() {
		return getModel().getDatabase().getFreeElementName(DefaultNames.DEFAULT_TABLE_NAME);
	}

	@Override
	void setDefaultFocusControl(Control control) {
		FormData fd_lblSelectTablesToUse = new FormData();
		fd_lblSelectTablesToUse.top = new FormAttachment(control, 10);
		fd_lblSelectTablesToUse.left = new FormAttachment(0);
		fd_lblSelectTablesToUse.right = new FormAttachment(100);
		infoLabel.setLayoutData(fd_lblSelectTablesToUse);
		
		FormData fd_table = new FormData();
		fd_table.top = new FormAttachment(infoLabel, 2);
		fd_table.left = new FormAttachment(0);
		fd_table.right = new FormAttachment(100);
		fd_table.bottom = new FormAttachment(100);
		// The table area has a fixed height of 270 and stretches to the bottom and both sides.
		fd_table.height = 270;
		tableComposite.setLayoutData(fd_table);
		
	}
	
	@Override
	protected IStatus validateName() {
		IStatus nameStatus = super.validateName();
		
		// Compares by identity with OK_STATUS, so only that exact constant is replaced by the
		// warning. Any other status, errors included, is passed through unchanged.
		if(nameStatus == Status.OK_STATUS && selectedTables.isEmpty()){
			nameStatus = new Status(IStatus.WARNING, "com.miremex.core8", 0, ErrorMessages.NO_TABLES_SELECTED, null);
		}
		
		return nameStatus;
	}
}
