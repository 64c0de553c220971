package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.variables.OMParameter;

/**
 * The projects tree's heading over the parameters of an agent type.
 */
public class ParametersGroup extends AbstractGroup {

	public ParametersGroup(ITreeNode parent) {
		super(parent, "Parameters");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMParameter.class);
	}
}
