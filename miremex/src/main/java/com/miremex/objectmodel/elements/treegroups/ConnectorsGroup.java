package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.connections.OMConnector;

/**
 * The projects tree's heading over the connectors of an agent type.
 */
public class ConnectorsGroup extends AbstractGroup {

	public ConnectorsGroup(ITreeNode parent) {
		super(parent, "Connectors");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMConnector.class);
	}
}
