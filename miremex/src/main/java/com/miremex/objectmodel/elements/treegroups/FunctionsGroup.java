package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;

/**
 * The projects tree's heading over the functions and table functions of an agent type.
 */
public class FunctionsGroup extends AbstractGroup {

	public FunctionsGroup(ITreeNode parent) {
		super(parent, "Functions");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMFunction.class, OMTableFunction.class);
	}
}
