package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;

/**
 * The projects tree's heading over the agents embedded in an agent type.
 */
public class EmbeddedObjectsGroup extends AbstractGroup {

	public EmbeddedObjectsGroup(ITreeNode parent) {
		super(parent, "Agents");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMEmbeddedObject.class);
	}
}
