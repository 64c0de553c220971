package com.miremex.internal.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Shows a model element in the model tree.
 */
public final class ElementNavigation {

	private static final String MODEL_TREE_VIEW_ID = "com.miremex.views.modeltree.ModelTreeView";

	private ElementNavigation() {
	}

	/**
	 * Selects the element in the model tree, which is opened if needed; the tree is brought to the
	 * front and activated only when asked.
	 */
	public static void showElement(OMAbstractModelElement element, boolean activate) {
		IViewPart view = ViewUtils.showView(MODEL_TREE_VIEW_ID,
				activate ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
		if (view != null && view.getSite().getSelectionProvider() != null) {
			view.getSite().getSelectionProvider().setSelection(new StructuredSelection(element));
		}
	}
}
