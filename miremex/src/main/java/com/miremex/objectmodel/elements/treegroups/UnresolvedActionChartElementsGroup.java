package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;

import java.util.stream.Stream;

/**
 * The projects tree's heading over the action chart elements of an agent type that stand in no
 * action chart.
 */
public class UnresolvedActionChartElementsGroup extends AbstractGroup {

	public UnresolvedActionChartElementsGroup(ITreeNode parent) {
		super(parent, "Unresolved action chart elements");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return Stream.of(childrenOf(OMAbstractActionElement.class))
				.filter(node -> !(node instanceof OMActionChart)).toArray(ITreeNode[]::new);
	}
}
