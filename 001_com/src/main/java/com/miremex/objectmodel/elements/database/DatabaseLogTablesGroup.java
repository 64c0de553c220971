package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.List;

/**
 * The projects tree's heading over the log tables of a model's database.
 */
public class DatabaseLogTablesGroup extends AbstractGroup {

	public DatabaseLogTablesGroup(OMMireMexDatabase parent) {
		super((ITreeNode) parent, "Log tables");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		List<OMDatabaseTable> tables = ((OMMireMexDatabase) getParent()).getTables();
		return nodes(tables.stream().filter(OMDatabaseTable::isLog).toList());
	}
}
