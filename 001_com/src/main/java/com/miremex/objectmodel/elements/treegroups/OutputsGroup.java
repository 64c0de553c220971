package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;

import java.util.List;

/**
 * The run configuration editor's heading over the elements of a run configuration's agent type that can be its outputs.
 */
public class OutputsGroup extends AbstractGroup {

	public OutputsGroup(OMRunConfiguration parent) {
		super((ITreeNode) parent, "Outputs");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		OMActiveObjectClass agent = ((OMRunConfiguration) getParent()).getActiveObjectClass();
		return agent == null ? new ITreeNode[0] : nodes(agent.getChildren().stream().filter(IOutput.class::isInstance).toList());
	}
}
