/*
 * Runs the inherited collection creation for the list and class name given at construction, and
 * makes any new variable the selection of the supplied model tree view.
 */
package com.miremex.actions.create;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.views.modeltree.ModelTreeView;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

public class CreateCollectionFromModelTreeViewAction extends AbstractCreateCollectionAction {
	
	ModelTreeView treeView;
	
	public CreateCollectionFromModelTreeViewAction(List<OMAbstractModelElement> list, String shortClassName, ModelTreeView view) {
		super(list, shortClassName);
		this.treeView = view;
	}

	@Override
	public void run() {
		// Selects the new collection in the tree view, then notifies its model-element observers
		// with the same selection.
		Object collection = createCollection();
		// Null means no OMActiveObjectClass encloses the first list element, so nothing was
		// created and the view keeps its selection.
		if (collection == null) {
			return;
		}
		StructuredSelection newSelection = new StructuredSelection(collection);
		treeView.setSelection(newSelection);
		treeView.notifyModelElementObserverListeners(newSelection);
	}
}
