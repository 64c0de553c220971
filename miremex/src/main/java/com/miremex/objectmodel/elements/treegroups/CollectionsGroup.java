package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;

/**
 * The projects tree's heading over the collections of an agent type.
 */
public class CollectionsGroup extends AbstractGroup {

	public CollectionsGroup(ITreeNode parent) {
		super(parent, "Collections");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMCollectionVariable.class);
	}
}
