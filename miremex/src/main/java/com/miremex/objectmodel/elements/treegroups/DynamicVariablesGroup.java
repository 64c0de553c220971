package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;

/**
 * The projects tree's heading over the stocks, flows and dynamic variables of an agent type.
 */
public class DynamicVariablesGroup extends AbstractGroup {

	public DynamicVariablesGroup(ITreeNode parent) {
		super(parent, "Dynamic variables");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMDynamicVariable.class);
	}
}
