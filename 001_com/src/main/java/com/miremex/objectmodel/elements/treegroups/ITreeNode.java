package com.miremex.objectmodel.elements.treegroups;

/**
 * A node of the projects tree: the model elements and the groups that gather them there.
 */
public interface ITreeNode {
	ITreeNode getTreeParent();

	ITreeNode[] getTreeChildren();
}
