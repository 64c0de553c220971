package com.miremex.ui;

import com.miremex.components.table.TableToolbarDecorator;
import com.miremex.database.TableImportSettings;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.support.indication.ElementNameValidation;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * Table of database tables to import that reports the selected entry to a listener.
 */
public class TableImportPanel extends DatabaseImportComposite {

	private Map.Entry<OMDatabaseTable, TableImportSettings> selectedEntry;

	/** Listener to notify controller of selection change. */ 
	private Consumer<Entry<OMDatabaseTable, TableImportSettings>> onSelection;

	public TableImportPanel(
			Composite parent, 
			DatabaseImportController tableController,
			Consumer<Entry<OMDatabaseTable, TableImportSettings>> onSelection) {
		super(parent, tableController);
		this.onSelection = onSelection;
		getTable().addListener(SWT.Selection, new Listener() { //table row selection event
			@Override
			public void handleEvent(Event event) {
				@SuppressWarnings("unchecked")
				Entry<OMDatabaseTable, TableImportSettings> entry = (Entry<OMDatabaseTable, TableImportSettings>) event.item.getData();
				getUniqueTableName(entry);
			}
		});
	}

	@Override
	protected void refreshTable(
			Table table,
			List<Entry<OMDatabaseTable, TableImportSettings>> data) {
		for (Entry<OMDatabaseTable, TableImportSettings> entry : data) {
			IStatus status = ElementNameValidation.elementNameValidation(entry.getKey().getName(), (OMAbstractModelElement) entry.getKey(), getImportContext().getMireMexDatabase(), true);
			entry.getValue().setConflictingTableName(!status.isOK());
		}
		getUniqueTableName(data.isEmpty() ? null : data.iterator().next());
		table.setSelection(0);
		table.setFocus();
	}
	
	@Override
	protected TableToolbarDecorator<Entry<OMDatabaseTable, TableImportSettings>, Entry<OMDatabaseTable, TableImportSettings>> createTableToolbar() {
		return super.createTableToolbar()
				.setEditAction((e, o) -> notifySelection(e));
	}

	/**
	 * Returns the current entry for table import; may be {@code null} if not applicable.
	 *
	 * @return the entry or {@code null}
	 */
	public Entry<OMDatabaseTable, TableImportSettings> updateStatusLabel() {
		return selectedEntry;
	}

	/**
	 * Stores the selected entry and notifies the listener of it.
	 * 
	 * @param selectedEntry
	 *            the newly selected entry, or {@code null}
	 */
	private void getUniqueTableName(Entry<OMDatabaseTable, TableImportSettings> selectedEntry) {
		this.selectedEntry = selectedEntry;
		notifySelection(selectedEntry);
	}

	@Override
	protected void updateValidation() {
		notifySelection(selectedEntry);
	}

	/**
	 * Notifies the listener of the selected entry, or of {@code null} if its table name
	 * conflicts and no existing table is chosen, and updates the visibility of the
	 * overwrite controls and of the error.
	 * 
	 * @param selectedEntry
	 *            with associated import settings to notify the listener of
	 */
	private void notifySelection(Map.Entry<OMDatabaseTable, TableImportSettings> selectedEntry) {
		boolean entryHasConflict = selectedEntry != null && selectedEntry.getValue().hasTableNameConflicts() && selectedEntry.getValue().getConflictingTable() == null;
		onSelection.accept(entryHasConflict ? null : selectedEntry);
		setOverwriteControlsVisible(selectedEntry != null && selectedEntry.getValue().getConflictingTable() != null);
		setErrorVisible(entryHasConflict);
	}

}
