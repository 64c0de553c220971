package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.connections.OMLink;

/**
 * The projects tree's heading over the dependency links of an agent type.
 */
public class LinksGroup extends AbstractGroup {

	public LinksGroup(ITreeNode parent) {
		super(parent, "Links");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMLink.class);
	}
}
