package com.miremex.objectmodel.elements.treegroups;

/**
 * Called on each node of a projects tree walk, see {@link ITreeNode#accept(ITreeNodeVisitor)}.
 */
public interface ITreeNodeVisitor {
	void visit(ITreeNode node);
}
