/*
 * Finds the model tree view in the active workbench page and selects model elements in it, so
 * commands can highlight what they changed. getTreeView looks the view up by id, opens it if
 * absent, and logs and returns null when no view of the expected type results; both
 * selectInTreeView overloads show the view through EditorUtils and replace its selection with one
 * element or an array.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.util.Logger;
import com.miremex.views.modeltree.ModelTreeView;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CommandUtil {
	public static ModelTreeView getTreeView() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		// An already open view is reused; showView is tried only when findView returns null.
		IViewPart view = page.findView("com.miremex.views.modeltree.ModelTreeView");
		if (view == null) {
			try {
				view = page.showView("com.miremex.views.modeltree.ModelTreeView");
			} catch (PartInitException e) {
				Logger.log(e);
			}
		}
		// If showView threw, the exception is already logged and view is still null, so control
		// falls through to the second log entry and the null return.
		if (view instanceof ModelTreeView)
			return (ModelTreeView)view;
		else
			Logger.log(new Exception("Internal error. Couldn't create/find Projects View."));
		return null;
	}

	public static void selectInTreeView(OMAbstractModelElement ame, boolean activate) {
		// activate chooses VIEW_ACTIVATE, which gives the view focus, over VIEW_VISIBLE, which
		// only brings it to the front.
		IWorkbenchPart view = EditorUtils.showView("com.miremex.views.modeltree.ModelTreeView", activate ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
		if (view instanceof ModelTreeView) {
			((ModelTreeView)view).setSelection(new StructuredSelection(ame));
		}
	}

	public static void selectInTreeView(OMAbstractModelElement[] ames, boolean activate) {
		IWorkbenchPart view = EditorUtils.showView("com.miremex.views.modeltree.ModelTreeView", activate ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
		if (view instanceof ModelTreeView) {
			((ModelTreeView)view).setSelection(new StructuredSelection(ames));
		}
	}
}
