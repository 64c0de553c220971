package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.function.Predicate;

/**
 * The projects tree's heading over the resources of a model that none of its elements uses yet.
 */
public class ResourceGroup extends AbstractGroup {

	/**
	 * The resources that the projects tree shows as leaves: the files; a folder shows as a
	 * {@link ResourceFolderGroup}.
	 */
	public static final Predicate<OMResource> RESOURCE_FILTER_FOR_MODEL_TREE_VIEW = resource -> !resource.isDirectory();

	public ResourceGroup(OMModel parent) {
		super((ITreeNode) parent, "Unused resources");
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return nodes(((OMModel) getParent()).getResources().stream()
				.filter(resource -> resource.isUnused() && RESOURCE_FILTER_FOR_MODEL_TREE_VIEW.test(resource)).toList());
	}
}
