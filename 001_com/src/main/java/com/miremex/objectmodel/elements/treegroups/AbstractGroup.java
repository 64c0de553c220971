package com.miremex.objectmodel.elements.treegroups;

/**
 * A named node of the projects tree that gathers some children of an element (its parameters,
 * events ...) under one heading. A group is no model element: its parent is the element or the
 * group it stands under.
 */
public abstract class AbstractGroup implements ITreeNode {

	private final ITreeNode parent;

	private final String name;

	protected AbstractGroup(ITreeNode parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	/**
	 * @return the element or group that this group stands under
	 */
	public ITreeNode getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	@Override
	public ITreeNode getTreeParent() {
		return parent;
	}

	public boolean hasTreeChildren() {
		return getTreeChildren().length > 0;
	}
}
