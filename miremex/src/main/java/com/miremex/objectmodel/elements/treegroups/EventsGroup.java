package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.event.OMEvent;

/**
 * The projects tree's heading over the events of an agent type.
 */
public class EventsGroup extends AbstractGroup {

	public EventsGroup(ITreeNode parent) {
		super(parent, "Events");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMEvent.class);
	}
}
