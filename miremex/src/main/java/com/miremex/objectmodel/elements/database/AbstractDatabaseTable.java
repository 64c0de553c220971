/*
 * Holds the ordered columns and three settings shared by tables and views, and reports each change
 * as a property change event with the old and new values. Columns enter through setColumns or
 * addModelElement and leave through removeModelElement; each of these copies the list before
 * changing it, so listeners get the earlier state as a separate list. The column class given to
 * the constructor decides which model elements count as columns, so a subclass fixes its kind of
 * column by passing that class.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The base of the database's tables and views: their columns, whether they are exported with the
 * model and kept in the log, and the group they are in.
 */
public abstract class AbstractDatabaseTable<C extends OMAbstractDatabaseColumn> extends AbstractModelElement implements OMAbstractDatabaseTable<C> {

	/**
	 * Checked by acceptAsChild and used for the cast in addModelElement; DatabaseTable passes
	 * OMDatabaseColumn.class.
	 */
	private final Class<C> columnType;
	@Property("database table columns")
	private final List<C> columns = new ArrayList<>();
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Name")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.AUTO_EXPORT)
	@Property("Auto Export")
	private boolean autoExport;
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Auto Export")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.LOGGING)
	@Property("Log")
	private boolean log;
	@Property("Database Group")
	private OMDatabaseGroup group;

	protected AbstractDatabaseTable(Class<C> columnType) {
		super();
		this.columnType = columnType;
	}

	protected AbstractDatabaseTable(Class<C> columnType, String name) {
		super(name);
		this.columnType = columnType;
	}

	@Override
	public List<C> getColumns() {
		// Returns the backing list itself, so changes made through it fire no event.
		return columns;
	}

	@Override
	public void setColumns(List<C> columns) {
		List<C> old = new ArrayList<>(this.columns);
		// The argument is copied first so a caller can pass this table's own list: without the
		// copy, clear would empty the source before addAll reads it.
		List<C> copy = new ArrayList<>(columns);
		this.columns.clear();
		this.columns.addAll(copy);
		firePropertyChange("database table columns", old, columns);
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// A read-only view of the live list, so it shows later additions and removals.
		return Collections.unmodifiableList(columns);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return columnType.isInstance(element);
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		if (!acceptAsChild(element)) {
			// For a DatabaseTable, any element that is not an OMDatabaseColumn is rejected here
			// and the list stays unchanged.
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		List<C> old = new ArrayList<>(columns);
		columns.add(columnType.cast(element));
		// The parent is set before the event fires, so listeners already find the new column under
		// this table.
		element.setParent(this);
		firePropertyChange("database table columns", old, new ArrayList<>(columns));
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		List<C> old = new ArrayList<>(columns);
		boolean removed = columns.remove(element);
		// The new value is a fresh copy too, so listeners never hold the live list as either the
		// old or the new value.
		firePropertyChange("database table columns", old, new ArrayList<>(columns));
		return removed;
	}

	@Override
	public String getFreeElementName(String nameBase) {
		return ModelUtilities.makeUniqueName(nameBase, columns);
	}

	@Override
	public IModule getPackageReferencableParent() {
		return getModule();
	}

	@Override
	public boolean isAutoExport() {
		return autoExport;
	}

	@Override
	public void setAutoExport(boolean autoExport) {
		boolean old = this.autoExport;
		this.autoExport = autoExport;
		firePropertyChange("Auto Export", old, autoExport);
	}

	@Override
	public boolean isLog() {
		return log;
	}

	@Override
	public void setLog(boolean log) {
		boolean old = this.log;
		this.log = log;
		firePropertyChange("Log", old, log);
	}

	@Override
	public OMDatabaseGroup getGroup() {
		return group;
	}

	@Override
	public void setGroup(OMDatabaseGroup group) {
		OMDatabaseGroup old = this.group;
		this.group = group;
		firePropertyChange("Database Group", old, group);
	}
}
