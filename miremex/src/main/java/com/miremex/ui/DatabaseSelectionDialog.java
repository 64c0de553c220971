/*
 * Wraps a DatabaseSelectionComposite in a StatusFormDialog that lets the user choose a name, a
 * database group and a set of tables. The constructor only stores the model, initial group and
 * tables; createFields hands them to the composite and routes its status reports into
 * updateStatus, while computeStatus asks it to validate the name. Every getter reads from the
 * composite, so they work only after createFields has built it.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.DatabaseGroup;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;

import java.util.Collection;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that displays a {@link DatabaseSelectionComposite} for choosing a name,
 * a database group and a set of tables.
 */
public class DatabaseSelectionDialog extends StatusFormDialog {

	private OMModel model;
	private DatabaseGroup databaseGroup;
	private Set<OMAbstractDatabaseTable<?>> tables;
	
	/**
	 * Null until createFields runs; every getter and computeStatus dereference it.
	 */
	private DatabaseSelectionComposite panel;
	
	public DatabaseSelectionDialog(Shell parent, OMModel model, DatabaseGroup databaseGroup, Set<OMAbstractDatabaseTable<?>> tables) {
		super(parent);
		this.model = model;
		this.databaseGroup = databaseGroup;
		this.tables = tables;
		setTitle(DialogMessages.databaseSelectionTitle);
	}

	@Override
	void createFields(Composite parent) {
		// The callback lets the composite push a new status whenever its input changes.
		panel = new DatabaseSelectionComposite(parent, model, databaseGroup,
			tables,
			status -> updateStatus(status)
		);
		// Attaching all four edges at 0% and 100% stretches the panel over the whole parent.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.right = new FormAttachment(100);
		panel.setLayoutData(data);
	}

	@Override
	IStatus computeStatus() {
		// Only the name is validated here.
		return panel.validateName();
	}

	public String getSelectedName() {
		return panel.getTableName();
	}

	public DatabaseGroup getDatabaseGroup() {
		return panel.getGroup();
	}

	public Collection<OMAbstractDatabaseTable<?>> getSelectedTables() {
		return panel.getSelectedTables();
	}


}
