package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The projects tree's heading over the log of a model's database: the group of its log tables,
 * then its log views.
 */
public class DatabaseLogGroup extends AbstractGroup {

	public DatabaseLogGroup(OMMireMexDatabase parent) {
		super((ITreeNode) parent, "Log");
	}

	public OMMireMexDatabase getDatabase() {
		return (OMMireMexDatabase) getParent();
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		List<Object> children = new ArrayList<>();
		DatabaseLogTablesGroup tables = new DatabaseLogTablesGroup(this);
		if (tables.hasTreeChildren()) {
			children.add(tables);
		}
		children.addAll(getDatabase().getLogViews());
		return nodes(children);
	}
}
