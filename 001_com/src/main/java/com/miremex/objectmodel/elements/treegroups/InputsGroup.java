package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;

/**
 * The heading over the inputs of a run configuration.
 */
public class InputsGroup extends AbstractGroup {

	public InputsGroup(OMRunConfiguration parent) {
		super((ITreeNode) parent, "Inputs");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return nodes(((OMRunConfiguration) getParent()).getInputsList());
	}
}
