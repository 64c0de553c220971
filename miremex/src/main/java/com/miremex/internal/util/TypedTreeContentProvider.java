package com.miremex.internal.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Shows model elements as tree nodes, with property entries of type P as leaves. A node appears
 * only if an element from getElements() lies in its subtree, or if it is itself eligible (step 3).
 */
public abstract class TypedTreeContentProvider<P> implements ITreeContentProvider {

	/**
	 * Shared, zero-length array, so property leaves allocate nothing.
	 */
	private static final Object[] emptyChildren = new Object[0];

	private final Class<P> valueClass;

	protected TypedTreeContentProvider(final Class<P> valueClass) {
		this.valueClass = valueClass;
	}
	
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input's own children are the roots.
		return getChildren(inputElement);
	}
	
	protected abstract OMAbstractModelElement getElementByPropertyEntry(P element);

	/**
	 * @return collection of property entries that are applicable for element.
	 */
	protected abstract Collection<P> getPropertyEntriesOfElement(OMAbstractModelElement element);

	/**
	 * Elements whose subtrees are kept. An empty set makes every node report no children, not even
	 * its own properties.
	 */
	protected abstract Set<OMAbstractModelElement> getElements();

	/**
	 * Get parent of provided node. If provided node is property, return its 'holder' such as
	 * AO/Chart/Parameter etc.
	 */
	@Override
	public Object getParent(Object element) {
		if (valueClass.isInstance(element)) {
			P property = valueClass.cast(element);
			OMAbstractModelElement holder = getElementByPropertyEntry(property);
			// A property's holder may be a library element controller. It is replaced by its
			// parent so the reported parent is the node the tree shows. The holder must implement
			// ITreeNode, or this cast throws.
			return unwrapLibraryElement((ITreeNode) holder);
		}
		// Non-property elements must be ITreeNode; anything else throws ClassCastException here.
		return ((ITreeNode) element).getTreeParent();
	}

	/**
	 * Returns children of a provided element. Children can be either 'elements' such as AO, Chart,
	 * Parameter etc., or properties defined for these elements.
	 */
	@Override
	public Object[] getChildren(Object element) {
		if (valueClass.isInstance(element)) {
			// Property can't have children
			return emptyChildren;
		}

		List<Object> result = new ArrayList<>();
		// A ClassCastException, including one raised while collecting, is logged. The children
		// collected up to that point are still returned.
		try {
			ITreeNode node = (ITreeNode) element;
			collectChildren(node, result);
		} catch (ClassCastException e) {
			ErrorHandlingUtils.log(e);
		}
		return result.toArray();
	}

	/**
	 * Check if an element has any children. Children can be either 'elements' such as AO, Chart,
	 * Parameter etc., or properties defined for these elements.
	 */
	@Override
	public boolean hasChildren(Object element) {
		if (valueClass.isInstance(element)) {
			// Property can't have children
			return false;
		}

		// Relies on the NullPointerException raised when a child is added to the null list
		try {
			ITreeNode node = (ITreeNode) element;
			// With a null list, the first add or addAll throws, which means at least one child
			// exists. If nothing is added, the call returns normally and the answer is false.
			collectChildren(node, (List<Object>) null);
		} catch (NullPointerException e) {
			return true;
		}
		return false;
	}

	private void collectChildren(ITreeNode node, List<Object> result) {
		Set<OMAbstractModelElement> eligibleElements = getElements();
		// Returning before any add also makes hasChildren answer false.
		if (eligibleElements.isEmpty()) {
			return;
		}

		// 1. Get properties of this node
		if (node instanceof OMAbstractModelElement) {
			Collection<P> properties = getPropertyEntriesOfElement((OMAbstractModelElement) node);
			// The emptiness check matters for hasChildren: addAll on the null list would throw
			// even for an empty collection and wrongly report a child.
			if (properties != null && !properties.isEmpty()) {
				result.addAll(properties);
			}
		}

		// 2. Get children of this node (AO, Chart, Parameter etc.)
		ITreeNode[] children = node.getTreeChildren();
		if (children != null) {
			for (ITreeNode subnode : children) {
				for (OMAbstractModelElement eligibleElement : eligibleElements) {
					// Keeps a subnode if it is an eligible element or one of its ancestors. The
					// break adds the subnode once even when several eligible elements sit below
					// it.
					if (isDescendantOf(subnode, (ITreeNode) eligibleElement)) {
						result.add(subnode);
						break;
					}
				}
			}
		}

		// 3. Get specific elements such as AO parameters, chart items and so on, as they are not
		// children (yet)
		if (node instanceof OMActiveObjectClass) {
			// These come from type-specific getters, not getTreeChildren. Each is added only if it
			// is itself in the eligible set. Only the first matching type branch applies.
			OMActiveObjectClass ao = (OMActiveObjectClass) node;
			List<OMGenericParameter> parameters = (List) ao.getGenericParameters();
			for (OMGenericParameter parameter : parameters) {
				if (eligibleElements.contains(parameter)) {
					result.add(parameter);
				}
			}
		} else if (node instanceof OMAbstractChart) {
			OMAbstractChart chart = (OMAbstractChart) node;
			Collection<OMAbstractModelElement> items = (Collection) chart.getChildren();
			for (OMAbstractModelElement item : items) {
				if (eligibleElements.contains(item)) {
					result.add(item);
				}
			}
		} else if (node instanceof OMDynamicVariable) {
			OMDynamicVariable variable = (OMDynamicVariable) node;
			List<OMCustomExpression> expressions = (List) variable.getCustomExpressions();
			for (OMCustomExpression expression : expressions) {
				if (eligibleElements.contains(expression)) {
					result.add(expression);
				}
			}
		} else if (node instanceof OMEmbeddedObject) {
			OMEmbeddedObject eo = (OMEmbeddedObject) node;
			List<OMGenericParameterSubstitute> substitutes = (List) eo.getGenericParameterSubstitutes();
			for (OMGenericParameterSubstitute substitute : substitutes) {
				if (eligibleElements.contains(substitute)) {
					result.add(substitute);
				}
			}
			// An embedded object contributes both lists, with substitutes first.
			List<OMStatisticsItem> statistics = (List) eo.getStatistics();
			for (OMStatisticsItem statItem : statistics) {
				if (eligibleElements.contains(statItem)) {
					result.add(statItem);
				}
			}
		} else if (node instanceof GISMap) {
			GISMap map = (GISMap) node;
			List<OMGISShapeFile> shapeFiles = (List) map.getShapeFiles();
			for (OMGISShapeFile shapeFile : shapeFiles) {
				if (eligibleElements.contains(shapeFile)) {
					result.add(shapeFile);
				}
			}
		}

		// 4. Check node itself. If it implements ILibraryControlledElement, we want to get children
		// of its controller instead.
		if (node instanceof ILibraryControlledElement) {
			ILibraryControlledElement elem = (ILibraryControlledElement) node;
			ITreeNode lc = (ITreeNode) elem.getLibraryController();
			// The controller's children are appended after the node's own. If the controller is
			// also library-controlled, the recursion continues.
			collectChildren(lc, result);
		}
	}

	/**
	 * Checks whether <code>tree</code> is <code>node</code> or one of its ancestors. Library
	 * element controllers are replaced by their parents on the way up.
	 */
	private static boolean isDescendantOf(ITreeNode tree, ITreeNode node) {
		while (node != null) {
			// Controllers are compared as their parents. For eligible X under controller C under
			// P, the walk visits X, then C.getParent(), which matches tree P.
			node = unwrapLibraryElement(node);
			if (node == tree) {
				return true;
			}
			node = node.getTreeParent();
		}
		return false;
	}

	private static ITreeNode unwrapLibraryElement(ITreeNode node) {
		if (node instanceof LibraryElementController) {
			return (ITreeNode) ((LibraryElementController) node).getParent();
		}
		return node;
	}
}
