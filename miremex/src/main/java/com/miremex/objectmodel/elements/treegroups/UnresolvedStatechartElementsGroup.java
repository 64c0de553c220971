package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.OMActiveObjectClass;

/**
 * The projects tree's heading over the statechart elements of an agent type that belong to no
 * statechart.
 */
public class UnresolvedStatechartElementsGroup extends AbstractGroup {

	public UnresolvedStatechartElementsGroup(OMActiveObjectClass parent) {
		super((ITreeNode) parent, "Unresolved statechart elements");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return nodes(((OMActiveObjectClass) getParent()).getUnresolvedStateChartElements());
	}
}
