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
 * A view of the model's database: the query that defines it, whether that query is invalid, and
 * the columns it yields.
 */
public class DatabaseView extends AbstractModelElement implements OMDatabaseView {

	private final List<OMDatabaseViewColumn> columns = new ArrayList<>();
	private String definition = "";
	private boolean invalid;
	private boolean autoExport;
	private boolean log;
	private OMDatabaseGroup group;

	public DatabaseView() {
		super();
	}

	public DatabaseView(String name) {
		super(name);
	}

	@Override
	public List<OMDatabaseViewColumn> getColumns() {
		return columns;
	}

	@Override
	public void setColumns(List<OMDatabaseViewColumn> columns) {
		List<OMDatabaseViewColumn> old = new ArrayList<>(this.columns);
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
		return element instanceof OMDatabaseViewColumn;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		if (!acceptAsChild(element)) {
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		columns.add((OMDatabaseViewColumn) element);
		element.setParent(this);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return columns.remove(element);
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
	public String getDefinition() {
		return definition;
	}

	@Override
	public void setDefinition(String definition) {
		String old = this.definition;
		this.definition = definition;
		firePropertyChange("Definition", old, definition);
	}

	@Override
	public boolean isInvalid() {
		return invalid;
	}

	@Override
	public void setInvalid(boolean invalid) {
		boolean old = this.invalid;
		this.invalid = invalid;
		firePropertyChange("Invalid", old, invalid);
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
		firePropertyChange("Group", old, group);
	}
}
