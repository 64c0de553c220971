package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.ports.OMPort;

/**
 * The projects tree's heading over the ports of an agent type.
 */
public class PortsGroup extends AbstractGroup {

	public PortsGroup(ITreeNode parent) {
		super(parent, "Ports");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMPort.class);
	}
}
