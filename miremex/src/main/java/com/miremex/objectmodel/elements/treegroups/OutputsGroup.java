package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.support.cloud.RCVirtualGroupNode;

import java.util.Arrays;
import java.util.List;

/**
 * The run configuration editor's heading over the elements of a run configuration's agent type that can be its outputs.
 */
public class OutputsGroup extends AbstractGroup implements IRCNode {

	public OutputsGroup(OMRunConfiguration parent) {
		super((ITreeNode) parent, "Outputs");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		OMActiveObjectClass agent = ((OMRunConfiguration) getParent()).getActiveObjectClass();
		return agent == null ? new ITreeNode[0] : nodes(agent.getChildren().stream().filter(IOutput.class::isInstance).toList());
	}

	/**
	 * In the run configuration editor's tree the group shows the nodes among its children.
	 */
	@Override
	public IRCNode[] getRCNodes() {
		return Arrays.stream(getTreeChildren()).filter(IRCNode.class::isInstance).toArray(IRCNode[]::new);
	}

	/**
	 * @return the virtual group among the group's nodes that holds the element, or null
	 */
	public IRCNode findVirtualGroup(OMAbstractModelElement element) {
		return Arrays.stream(getRCNodes()).filter(node -> node instanceof RCVirtualGroupNode
				&& Arrays.asList(node.getRCNodes()).contains(element)).findFirst().orElse(null);
	}
}
