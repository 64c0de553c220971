package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;

/**
 * The heading over the resources that a run configuration uploads: the resources of its model.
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
