package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;

/**
 * The projects tree's node of a resource folder of a model: the resources that stand directly in
 * that folder.
 */
public class ResourceFolderGroup extends AbstractGroup {

	private final OMResource folder;

	public ResourceFolderGroup(ITreeNode parent, OMResource folder) {
		super(parent, folder.getFileName());
		this.folder = folder;
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return nodes(folder.getModel().getResources().stream()
				.filter(resource -> resource.getPath() != null
						&& folder.getPath().equals(resource.getPath().getParent())).toList());
	}
}
