package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.action.OMActionChart;

/**
 * The projects tree's heading over the action charts of an agent type.
 */
public class ActionChartsGroup extends AbstractGroup {

	public ActionChartsGroup(ITreeNode parent) {
		super(parent, "Action charts");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMActionChart.class);
	}
}
