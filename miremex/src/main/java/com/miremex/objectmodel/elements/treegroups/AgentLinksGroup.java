package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;

/**
 * The projects tree's heading over the links to other agents of an agent type.
 */
public class AgentLinksGroup extends AbstractGroup {

	public AgentLinksGroup(ITreeNode parent) {
		super(parent, "Links to agents");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMAgentLink.class, OMContainerLink.class);
	}
}
