package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

/**
 * The projects tree's heading over the log tables of a model's database, under its log group.
 */
public class DatabaseLogTablesGroup extends AbstractGroup {

	public DatabaseLogTablesGroup(DatabaseLogGroup parent) {
		super(parent, "Tables");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return nodes(((DatabaseLogGroup) getParent()).getDatabase().getLogTables());
	}
}
