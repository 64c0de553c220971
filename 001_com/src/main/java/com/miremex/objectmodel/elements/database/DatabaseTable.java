package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A table of the model database: its columns in order and how it takes part in import, export,
 * logging and caching.
 */
public class DatabaseTable extends AbstractDatabaseTable<OMDatabaseColumn> implements OMDatabaseTable {

	private boolean autoImport;
	@Property("Cached database table")
	private boolean cached;

	public DatabaseTable() {
		super(OMDatabaseColumn.class);
	}

	public DatabaseTable(String name) {
		super(OMDatabaseColumn.class, name);
	}

	@Override
	public boolean isAutoImport() {
		return autoImport;
	}

	public void setAutoImport(boolean autoImport) {
		boolean old = this.autoImport;
		this.autoImport = autoImport;
		firePropertyChange("Auto Import", old, autoImport);
	}

	@Override
	public boolean isCached() {
		return cached;
	}

	@Override
	public void setCached(boolean cached) {
		boolean old = this.cached;
		this.cached = cached;
		firePropertyChange("Cached", old, cached);
	}
}
