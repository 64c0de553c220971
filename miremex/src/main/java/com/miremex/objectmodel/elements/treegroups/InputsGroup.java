package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;

import java.util.Arrays;
import java.util.List;

/**
 * The run configuration editor's heading over the elements of a run configuration's agent type that can be its inputs.
 */
public class InputsGroup extends AbstractGroup implements IRCNode {

	public InputsGroup(OMRunConfiguration parent) {
		super((ITreeNode) parent, "Inputs");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		OMActiveObjectClass agent = ((OMRunConfiguration) getParent()).getActiveObjectClass();
		return agent == null ? new ITreeNode[0] : nodes(agent.getChildren().stream().filter(IInput.class::isInstance).toList());
	}

	/**
	 * In the run configuration editor's tree the group shows the nodes among its children.
	 */
	@Override
	public IRCNode[] getRCNodes() {
		return Arrays.stream(getTreeChildren()).filter(IRCNode.class::isInstance).toArray(IRCNode[]::new);
	}
}
