package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.IRCNode;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;

import java.util.Arrays;

/**
 * The run configuration editor's heading over the resources of the model that can be its inputs
 * and outputs.
 */
public class ResourceRCGroup extends AbstractGroup implements IRCNode {

	public ResourceRCGroup(OMRunConfiguration parent) {
		super((ITreeNode) parent, "Resources");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		OMModel model = ((OMRunConfiguration) getParent()).getModel();
		return model == null ? new ITreeNode[0] : nodes(model.getResources());
	}

	/**
	 * In the run configuration editor's tree the group shows the nodes among its children.
	 */
	@Override
	public IRCNode[] getRCNodes() {
		return Arrays.stream(getTreeChildren()).filter(IRCNode.class::isInstance).toArray(IRCNode[]::new);
	}
}
