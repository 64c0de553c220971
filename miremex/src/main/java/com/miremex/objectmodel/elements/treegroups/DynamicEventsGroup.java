package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;

/**
 * The projects tree's heading over the dynamic events of an agent type.
 */
public class DynamicEventsGroup extends AbstractGroup {

	public DynamicEventsGroup(ITreeNode parent) {
		super(parent, "Dynamic events");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMDynamicEvent.class);
	}
}
