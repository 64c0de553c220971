/*
 * Holds the model's database. The model's own tables and views sit in two final lists, the log's
 * tables and views in two replaceable lists, plus groups, import settings, exported table
 * references, an Excel export resource and several flags. addModelElement fills only the model
 * lists. removeModelElement searches all four lists, and getAllTables and
 * getAbstractDatabaseTables build fresh combined lists in a fixed order. The projects tree shows
 * only the model's tables and views, plus a log group built on each call. The list setters copy
 * their argument, while the plain getters return the live lists.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The database of a model: its tables and views, the tables and views of the model's log, what
 * is imported into it and what is exported from it to an Excel file.
 */
public class MireMexDatabase extends AbstractModelElement implements OMMireMexDatabase {

	/**
	 * Final: only their contents change, through addModelElement, removeModelElement or the
	 * returned list itself.
	 */
	private final List<OMDatabaseTable> tables = new ArrayList<>();
	private final List<OMDatabaseView> views = new ArrayList<>();
	/**
	 * Not final, because the setters below replace each of these lists with a copy of the list
	 * they are given.
	 */
	private List<OMDatabaseTable> logTables = new ArrayList<>();
	private List<OMDatabaseView> logViews = new ArrayList<>();
	private List<OMDatabaseGroup> groups = new ArrayList<>();
	@Property("List of tables import data settings")
	private List<OMImportSettings> importSettings = new ArrayList<>();
	private List<IReference<OMAbstractDatabaseTable<?>>> exportedTablesReferences = new ArrayList<>();
	private OMResourceReference exportExcelResourceRef;
	/**
	 * Starts as an empty array, not null, so callers can iterate it before any source is set.
	 */
	private String[] inputDataSources = new String[0];
	private boolean autoExport;
	private boolean logging;
	@Property("Database shutdown compacr")
	private boolean shutdownCompact;

	public MireMexDatabase() {
		super();
	}

	public MireMexDatabase(String name) {
		super(name);
	}

	@Override
	public List<OMDatabaseTable> getTables() {
		return tables;
	}

	@Override
	public List<OMDatabaseView> getViews() {
		return views;
	}

	/**
	 * @return the tables of the model followed by the tables of its log
	 */
	@Override
	public Collection<OMDatabaseTable> getAllTables() {
		// Builds a new list on each call, model tables first and then log tables. With tables [A,
		// B] and log tables [L], the result is [A, B, L]. Changes to the result do not reach the
		// database.
		List<OMDatabaseTable> all = new ArrayList<>(tables);
		all.addAll(logTables);
		return all;
	}

	/**
	 * @return all tables, then the views of the model and of its log
	 */
	@Override
	public Collection<OMAbstractDatabaseTable<?>> getAbstractDatabaseTables() {
		// The order is model tables, log tables, model views, log views. With tables [A], log
		// tables [L], views [V] and log views [W], the result is [A, L, V, W].
		List<OMAbstractDatabaseTable<?>> all = new ArrayList<>(getAllTables());
		all.addAll(views);
		all.addAll(logViews);
		return all;
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// Wraps a freshly built list, so the children stay fixed after the call and cannot be
		// edited through the result.
		return Collections.unmodifiableCollection(getAbstractDatabaseTables());
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Accepts tables and views, which addModelElement then files as model elements, never as
		// log elements.
		return element instanceof OMDatabaseTable || element instanceof OMDatabaseView;
	}

	/**
	 * In the projects tree the database shows the model's tables and views, then the group of its
	 * log when the log holds something.
	 */
	@Override
	public ITreeNode[] getTreeChildren() {
		List<Object> children = new ArrayList<>(tables);
		children.addAll(views);
		// A new log group is made on each call and added only when it has something to show, so an
		// empty log leaves no node.
		DatabaseLogGroup log = new DatabaseLogGroup(this);
		if (log.hasTreeChildren()) {
			children.add(log);
		}
		// Any element that is not an ITreeNode is dropped from the array instead of failing the
		// cast.
		return children.stream().filter(ITreeNode.class::isInstance).toArray(ITreeNode[]::new);
	}

	/**
	 * Adds a table or a view of the model and makes this database its parent.
	 *
	 * @throws IllegalArgumentException for any other element
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		if (element instanceof OMDatabaseTable table) {
			tables.add(table);
		} else if (element instanceof OMDatabaseView view) {
			views.add(view);
		} else {
			// Throws before setParent, so a rejected element keeps its old parent.
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		element.setParent(this);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// The || stops at the first list that held the element, so an element present in two lists
		// is removed only from the first in the order tables, views, log tables, log views.
		return tables.remove(element) || views.remove(element) || logTables.remove(element) || logViews.remove(element);
	}

	@Override
	public List<OMDatabaseTable> getLogTables() {
		return logTables;
	}

	@Override
	@Deprecated
	public void setLogTables(List<OMDatabaseTable> logTables) {
		// Copies the argument, so later changes to the caller's list do not reach the database.
		this.logTables = new ArrayList<>(logTables);
	}

	@Override
	public List<OMDatabaseView> getLogViews() {
		return logViews;
	}

	@Override
	@Deprecated
	public void setLogViews(List<OMDatabaseView> logViews) {
		this.logViews = new ArrayList<>(logViews);
	}

	@Override
	@Deprecated
	public List<OMDatabaseGroup> getGroups() {
		return groups;
	}

	@Override
	@Deprecated
	public void setGroups(List<OMDatabaseGroup> groups) {
		this.groups = new ArrayList<>(groups);
	}

	@Override
	public List<OMImportSettings> getImportSettings() {
		return importSettings;
	}

	@Override
	public void setImportSettings(List<OMImportSettings> importSettings) {
		List<OMImportSettings> old = this.importSettings;
		// The event gets the replaced list and the new copy, two different objects, so listeners
		// can compare them.
		this.importSettings = new ArrayList<>(importSettings);
		firePropertyChange("List of tables import data settings", old, this.importSettings);
	}

	@Override
	public String[] getInputDataSources() {
		return inputDataSources;
	}

	@Override
	public void setInputDataSources(String[] data_input_sources) {
		String[] old = this.inputDataSources;
		// The array is stored as given, not copied, so later writes into the caller's array show
		// here.
		this.inputDataSources = data_input_sources;
		firePropertyChange("Input Data Sources", old, data_input_sources);
	}

	@Override
	public List<IReference<OMAbstractDatabaseTable<?>>> getExportedTablesReferences() {
		return exportedTablesReferences;
	}

	@Override
	public void setExportedTablesReferences(List<IReference<OMAbstractDatabaseTable<?>>> exportedTablesReferences) {
		List<IReference<OMAbstractDatabaseTable<?>>> old = this.exportedTablesReferences;
		this.exportedTablesReferences = new ArrayList<>(exportedTablesReferences);
		firePropertyChange("Exported Tables", old, this.exportedTablesReferences);
	}

	@Override
	public OMResourceReference getExportExcelResourceRef() {
		return exportExcelResourceRef;
	}

	@Override
	public void setExportExcelResourceRef(OMResourceReference export_excel_resource_reference) {
		OMResourceReference old = this.exportExcelResourceRef;
		this.exportExcelResourceRef = export_excel_resource_reference;
		firePropertyChange("Export Excel Resource", old, export_excel_resource_reference);
	}

	/**
	 * @return the resource of the Excel file that tables are exported to, or null when none is set
	 */
	@Override
	public OMResource getExportExcelResource() {
		// Null both when no reference is set and when the reference resolves to no element.
		return exportExcelResourceRef == null ? null : exportExcelResourceRef.getElement();
	}

	@Override
	public String getExportExcelFileName() {
		return exportExcelResourceRef == null ? null : exportExcelResourceRef.getFileName();
	}

	@Override
	public String getExportExcelAbsolutePath() {
		OMResource resource = getExportExcelResource();
		// Goes through getExportExcelResource, so either kind of null yields null instead of a
		// path.
		return resource == null ? null : resource.getAbsolutePath().toString();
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
	public boolean isLogging() {
		return logging;
	}

	@Override
	public void setLogging(boolean logging) {
		boolean old = this.logging;
		this.logging = logging;
		firePropertyChange("Logging", old, logging);
	}

	@Override
	public boolean isShutdownCompact() {
		return shutdownCompact;
	}

	@Override
	public void setShutdownCompact(boolean shutdownCompact) {
		boolean old = this.shutdownCompact;
		this.shutdownCompact = shutdownCompact;
		firePropertyChange("Database shutdown compacr", old, shutdownCompact);
	}
}
