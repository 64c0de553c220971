/*
 * Supplies the tree structure of model elements to a JFace tree viewer by reading each ITreeNode's
 * parent and children. Both getElements and hasChildren go through getChildren. getChildren hides
 * the children of database tables, puts a synthetic additional-code node first under active object
 * classes while cloud features are enabled, and passes each child list through filterChildren.
 * That filter drops resources rejected by the resource group's model-tree predicate, and drops run
 * configurations unless the cloud preference is on. The provider has no fields, so input changes
 * and disposal need no work.
 */
package com.miremex.views.modeltree;

import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.ResourceGroup;
import com.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.preferences.MireMexPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The content provider class is responsible for providing objects to the view.
 */

public class ModelTreeViewContentProvider implements ITreeContentProvider {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getElements(Object parent) {
		// Top-level elements are built the same way as children, so the viewer input itself has to
		// be an ITreeNode.
		return getChildren(parent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getParent(Object child) {
		assert child instanceof ITreeNode;
		// The assert only runs when assertions are enabled; otherwise a non-ITreeNode fails at the
		// cast.
		return ((ITreeNode)child).getTreeParent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object[] getChildren(Object parent) {
		assert parent instanceof ITreeNode;
		// Database tables report no children, so they show as leaves whatever their node holds.
		if (!isVisibleInTree(parent)) return new Object[0];
		if (parent instanceof ActiveObjectClass) {
			ActiveObjectClass aoc = (ActiveObjectClass)parent;
			if (FileUtils2.cloudFeatures.featureSettings.isCloudEnabled()) {
				//add to the active object class node a synthetic node - additional-java code group - that stream to its children
				ITreeNode[] treeChildren = ((ITreeNode)parent).getTreeChildren();
				// The synthetic node comes ahead of the real children, and the combined array goes
				// through the same filter.
				return filterChildren(Stream.concat(
						List.of(new ActiveObjectClass.AdditionalCodeTreeNode(aoc)).stream(), Arrays.stream(treeChildren)
					).toArray());
			}
		}
		return filterChildren(((ITreeNode)parent).getTreeChildren());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasChildren(Object element) {
		// Groups answer from their own flag instead of building and filtering the child array, so
		// a group's answer does not reflect the resource and run-configuration filter.
		if (element instanceof AbstractGroup)
			return ((AbstractGroup)element).hasTreeChildren();
		
		Object [] children = getChildren(element);
		// The null check covers filterChildren passing through a null child array.
		return (children != null) && (children.length > 0);
	}
	
	private static boolean isVisibleInTree(Object element) {
		return !(element instanceof OMAbstractDatabaseTable);
	}
	
	private Object[] filterChildren(Object[] children) {
		// A null child array is returned as null rather than as an empty array.
		if (children == null) return children;
		return new ArrayList<>(Arrays.asList(children)).stream().filter(o -> {
			if (o instanceof OMResource) {
				return ResourceGroup.RESOURCE_FILTER_FOR_MODEL_TREE_VIEW.test((OMResource)o);
			}
			if (o instanceof OMRunConfiguration) {
				// Run configurations are shown only while the cloud preference is set, and the
				// preference is read again for each child.
				return MireMexPreferences.getPreferenceStore().getBoolean("MireMex.EnableMireMexCloud");
			}
			return true;
		}).collect(Collectors.toList()).toArray();
	}
}
