package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A table of the model database: its columns in order and how it takes part in import, export,
 * logging and caching.
 */
public class DatabaseTable extends AbstractModelElement implements OMDatabaseTable {

	private final List<OMDatabaseColumn> columns = new ArrayList<>();
	private boolean autoExport;
	private boolean autoImport;
	private boolean log;
	private boolean cached;
	private OMDatabaseGroup group;

	public DatabaseTable() {
		super();
	}

	public DatabaseTable(String name) {
		super(name);
	}

	/**
	 * The columns in table order; the list is the table's own, so adding to it adds a column.
	 */
	@Override
	public List<OMDatabaseColumn> getColumns() {
		return columns;
	}

	@Override
	public void setColumns(List<OMDatabaseColumn> columns) {
		List<OMDatabaseColumn> old = new ArrayList<>(this.columns);
		this.columns.clear();
		this.columns.addAll(columns);
		firePropertyChange("Columns", old, columns);
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return Collections.unmodifiableList(columns);
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element instanceof OMDatabaseColumn;
	}

	/**
	 * Appends a column and makes this table its parent.
	 *
	 * @throws IllegalArgumentException if the element is no column
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		if (!acceptAsChild(element)) {
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		columns.add((OMDatabaseColumn) element);
		element.setParent(this);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return columns.remove(element);
	}

	/**
	 * @return the name itself if no column has it, else the name followed by the smallest free
	 *         number from 1
	 */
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
	public boolean isAutoImport() {
		return autoImport;
	}

	public void setAutoImport(boolean autoImport) {
		boolean old = this.autoImport;
		this.autoImport = autoImport;
		firePropertyChange("Auto Import", old, autoImport);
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
	public boolean isCached() {
		return cached;
	}

	@Override
	public void setCached(boolean cached) {
		boolean old = this.cached;
		this.cached = cached;
		firePropertyChange("Cached", old, cached);
	}

	@Override
	public OMDatabaseGroup getGroup() {
		return group;
	}

	@Override
	public void setGroup(OMDatabaseGroup group) {
		OMDatabaseGroup old = this.group;
		this.group = group;
		firePropertyChange("Group", old, group);
	}
}
