package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;

/**
 * The projects tree's heading over the custom distributions of an agent type.
 */
public class CustomDistributionsGroup extends AbstractGroup {

	public CustomDistributionsGroup(ITreeNode parent) {
		super(parent, "Custom distributions");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMCustomDistribution.class);
	}
}
