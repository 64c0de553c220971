package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;

/**
 * The run configuration editor's heading over the resources of the model that can be its inputs
 * and outputs.
 */
public class ResourceRCGroup extends AbstractGroup {

	public ResourceRCGroup(OMRunConfiguration parent) {
		super((ITreeNode) parent, "Resources");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		OMModel model = ((OMRunConfiguration) getParent()).getModel();
		return model == null ? new ITreeNode[0] : nodes(model.getResources());
	}
}
