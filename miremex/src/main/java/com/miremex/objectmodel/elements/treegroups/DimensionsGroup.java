package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.dimension.OMDimension;

/**
 * The projects tree's heading over the dimensions of a model.
 */
public class DimensionsGroup extends AbstractGroup {

	public DimensionsGroup(ITreeNode parent) {
		super(parent, "Dimensions");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMDimension.class);
	}
}
