package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.options.OMOptionsList;

/**
 * The projects tree's heading over the options lists of a model.
 */
public class OptionsListsGroup extends AbstractGroup {

	public OptionsListsGroup(ITreeNode parent) {
		super(parent, "Options lists");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMOptionsList.class);
	}
}
