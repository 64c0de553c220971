/*
 * Lists, under a "Resources" node, those of the parent model's resources that pass ResourceGroup's
 * tree filter. The list is rebuilt from the model on each getTreeChildren call.
 */
package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

/**
 * The projects tree's heading over the resource files of a model.
 */
public class ModelResourcesGroup extends AbstractGroup {

	public ModelResourcesGroup(OMModel parent) {
		super((ITreeNode) parent, "Resources");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return nodes(((OMModel) getParent()).getResources().stream()
				.filter(ResourceGroup.RESOURCE_FILTER_FOR_MODEL_TREE_VIEW).toList());
	}
}
