package com.miremex.objectmodel.elements.treegroups;

import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;

/**
 * The projects tree's heading over the view areas of an agent type.
 */
public class ViewAreasGroup extends AbstractGroup {

	public ViewAreasGroup(ITreeNode parent) {
		super(parent, "View areas");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return childrenOf(OMViewArea.class);
	}
}
