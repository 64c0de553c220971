/*
 * Describes how one table of the model database is filled from an external database. It holds a
 * reference to the target table, the connection element, the external table's name and an
 * auto-import flag. Each value can come from the four-argument constructor or from a setter that
 * fires a change event. The connection is the only model element this object exposes as a child,
 * and only once one is set.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.references.IReference;

import java.util.Collection;
import java.util.Collections;

/**
 * How a table of the model's database is imported from an external database: the connection, the
 * external table's name, and whether the import runs by itself.
 */
public class ImportSettings extends AbstractModelElement implements OMImportSettings {

	/**
	 * A reference to the model table that receives the imported rows, not the table itself; null
	 * until it is set.
	 */
	private IReference<OMDatabaseTable> tableReference;

	/**
	 * Held directly rather than through a reference, which is why getChildren can hand it out as a
	 * child.
	 */
	private OMDatabase connectionProperties;

	private String externalTableName;

	/**
	 * Defaults to false, so the no-argument constructor yields settings with no automatic import.
	 */
	private boolean autoImport;

	/**
	 * Settings filled in afterwards, as the database import makes them.
	 */
	public ImportSettings() {
	}

	/**
	 * Stores the arguments as given, with no null checks and no change events, since nothing can
	 * be listening yet.
	 */
	public ImportSettings(IReference<OMDatabaseTable> tableReference, OMDatabase connectionProperties,
			String externalTableName, boolean autoImport) {
		this.tableReference = tableReference;
		this.connectionProperties = connectionProperties;
		this.externalTableName = externalTableName;
		this.autoImport = autoImport;
	}

	/**
	 * @return the connection, the only child
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// With no connection the result is an empty list. Otherwise it is a one-element list, so a
		// tree walk reaches the connection through these settings.
		return connectionProperties == null ? Collections.emptyList() : Collections.singletonList(connectionProperties);
	}

	@Override
	public boolean isAutoImport() {
		return autoImport;
	}

	@Override
	public void setAutoImport(boolean autoImport) {
		boolean old = this.autoImport;
		this.autoImport = autoImport;
		firePropertyChange("Auto Import", old, autoImport);
	}

	@Override
	public OMDatabase getConnectionProperties() {
		return connectionProperties;
	}

	@Override
	public void setConnectionProperties(OMDatabase connectionProperties) {
		// The old connection is read first so that the event carries both connections.
		OMDatabase old = this.connectionProperties;
		this.connectionProperties = connectionProperties;
		firePropertyChange("Connection Properties", old, connectionProperties);
	}

	@Override
	public String getExternalTableName() {
		return externalTableName;
	}

	@Override
	public void setExternalTableName(String externalTableName) {
		String old = this.externalTableName;
		this.externalTableName = externalTableName;
		firePropertyChange("External Table Name", old, externalTableName);
	}

	@Override
	public IReference<OMDatabaseTable> getTableReference() {
		return tableReference;
	}

	@Override
	public void setTableReference(IReference<OMDatabaseTable> tableReference) {
		// The event name Table Reference is the one listeners use for this property.
		IReference<OMDatabaseTable> old = this.tableReference;
		this.tableReference = tableReference;
		firePropertyChange("Table Reference", old, tableReference);
	}
}
