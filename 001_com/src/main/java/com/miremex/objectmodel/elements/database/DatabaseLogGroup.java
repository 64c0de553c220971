package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.List;

/**
 * The projects tree's heading over the log views of a model's database: the views that the model
 * writes its run log to.
 */
public class DatabaseLogGroup extends AbstractGroup {

	public DatabaseLogGroup(OMMireMexDatabase parent) {
		super((ITreeNode) parent, "Log");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		List<OMDatabaseView> views = ((OMMireMexDatabase) getParent()).getViews();
		return nodes(views.stream().filter(OMDatabaseView::isLog).toList());
	}
}
