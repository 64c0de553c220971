package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;

/**
 * The projects tree's heading over the plain variables of an agent type.
 */
public class PlainVariablesGroup extends AbstractGroup {

	public PlainVariablesGroup(ITreeNode parent) {
		super(parent, "Variables");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMPlainVariable.class);
	}
}
