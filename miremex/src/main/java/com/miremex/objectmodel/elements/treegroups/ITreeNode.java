package com.miremex.objectmodel.elements.treegroups;

/**
 * A node of the projects tree: the model elements and the groups that gather them there.
 */
public interface ITreeNode {
	ITreeNode getTreeParent();

	ITreeNode[] getTreeChildren();

	/**
	 * Visits this node, then its subtree, depth first.
	 */
	default void accept(ITreeNodeVisitor visitor) {
		visitor.visit(this);
		ITreeNode[] children = getTreeChildren();
		if (children != null) {
			for (ITreeNode child : children) {
				child.accept(visitor);
			}
		}
	}
}
