package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The projects tree's heading over the shapes, markup, controls and charts of an agent type: its
 * graphical children that none of the groups beside this one gathers.
 */
public class PresentationGroup extends AbstractGroup {

	private final List<AbstractGroup> siblings;

	public PresentationGroup(ITreeNode parent, List<AbstractGroup> siblings) {
		super(parent, "Presentation");
		this.siblings = siblings;
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		Set<ITreeNode> gathered = new HashSet<>();
		for (AbstractGroup sibling : siblings) {
			gathered.addAll(List.of(sibling.getTreeChildren()));
		}
		return Stream.of(childrenOf(OMAbstractGraphicalElement.class))
				.filter(node -> !gathered.contains(node)).toArray(ITreeNode[]::new);
	}
}
