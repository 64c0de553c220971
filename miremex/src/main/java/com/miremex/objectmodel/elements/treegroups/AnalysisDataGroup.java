package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;

/**
 * The projects tree's heading over the data sets, statistics and outputs of an agent type.
 */
public class AnalysisDataGroup extends AbstractGroup {

	public AnalysisDataGroup(ITreeNode parent) {
		super(parent, "Analysis");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMAbstractDataElement.class, OMOutput.class);
	}
}
