package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.IReadContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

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

	/**
	 * @return the children of the parent element that are of one of these kinds, in their order
	 */
	protected ITreeNode[] childrenOf(Class<?>... kinds) {
		List<Object> children = new ArrayList<>();
		if (parent instanceof IReadContainer container) {
			for (Object child : container.getChildren()) {
				if (Stream.of(kinds).anyMatch(kind -> kind.isInstance(child))) {
					children.add(child);
				}
			}
		}
		return nodes(children);
	}

	/**
	 * @return those of the elements that are tree nodes, in their order
	 */
	protected static ITreeNode[] nodes(Collection<?> elements) {
		return elements.stream().filter(ITreeNode.class::isInstance).toArray(ITreeNode[]::new);
	}
}
