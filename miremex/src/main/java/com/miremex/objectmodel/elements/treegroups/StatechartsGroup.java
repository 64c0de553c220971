package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.OMActiveObjectClass;

/**
 * The projects tree's heading over the statecharts of an agent type.
 */
public class StatechartsGroup extends AbstractGroup {

	public StatechartsGroup(OMActiveObjectClass parent) {
		super((ITreeNode) parent, "Statecharts");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return nodes(((OMActiveObjectClass) getParent()).getStatecharts());
	}
}
