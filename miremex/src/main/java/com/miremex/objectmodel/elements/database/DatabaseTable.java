/*
 * Fixes the column kind of AbstractDatabaseTable to OMDatabaseColumn and adds two flags, auto
 * import and cached, each with a setter that fires a property change named like its @Property.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A table of the model database: its columns in order and how it takes part in import, export,
 * logging and caching.
 */
public class DatabaseTable extends AbstractDatabaseTable<OMDatabaseColumn> implements OMDatabaseTable {

	/**
	 * The checkbox is placed after Log, the last checkbox of the base class, and Cached database
	 * table follows it.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Log")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.AUTO_IMPORT)
	@Property("Auto Import")
	private boolean autoImport;
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Auto Import")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CACHED)
	@Property("Cached database table")
	private boolean cached;

	public DatabaseTable() {
		// Passing OMDatabaseColumn.class makes acceptAsChild and addModelElement accept only
		// OMDatabaseColumn elements as columns.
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
		// The old value is kept before the assignment so the Auto Import event carries both.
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
		// Fires under Cached database table, the name of the field's @Property.
		this.cached = cached;
		firePropertyChange("Cached database table", old, cached);
	}
}
