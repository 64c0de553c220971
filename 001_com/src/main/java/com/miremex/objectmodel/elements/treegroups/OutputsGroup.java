package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;

/**
 * The heading over the outputs of a run configuration.
 */
public class OutputsGroup extends AbstractGroup {

	public OutputsGroup(OMRunConfiguration parent) {
		super((ITreeNode) parent, "Outputs");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return nodes(((OMRunConfiguration) getParent()).getOutputsList());
	}
}
