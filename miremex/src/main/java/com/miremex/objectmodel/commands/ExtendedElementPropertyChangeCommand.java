/*
 * Property change command that, on redo and undo, brings the model tree view forward and selects
 * the edited element both before and after applying the change, with the property sheet shown in
 * between. execute is inherited unchanged, so the first application does no view handling. If a
 * view fails to open, its stack trace is printed and the property change still goes ahead.
 */
package com.miremex.objectmodel.commands;

import com.miremex.ISelectableView;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ExtendedElementPropertyChangeCommand extends ElementPropertyChangeCommand {

	private ISelection selection;

	public ExtendedElementPropertyChangeCommand(OMAbstractModelElement element, String propertyName, Object newValue) {
		super(element, propertyName, newValue);
		// The selection is built once from the element and reused for every view update.
		selection = new StructuredSelection(element);
	}

	@Override
	public void redo() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			// Kept in its own try block so that a view that fails to open does not stop the change
			// below from being applied.
			ISelectableView modelTree = (ISelectableView) page.showView("com.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE);
			modelTree.setSelection(selection);
		} catch (PartInitException e1) {
			e1.printStackTrace();
		}
		super.redo();
		try {
			// After the change the property sheet is made visible without being activated, then
			// the tree is activated and given the selection again, so the tree ends as the active
			// view.
			page.showView("org.eclipse.ui.views.PropertySheet", null, IWorkbenchPage.VIEW_VISIBLE);
			ISelectableView modelTree = (ISelectableView) page.showView("com.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE);
			modelTree.setSelection(selection);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void undo() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try {
			ISelectableView modelTree = (ISelectableView) page.showView("com.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE);
			modelTree.setSelection(selection);
		} catch (PartInitException e1) {
			e1.printStackTrace();
		}
		// Same view sequence as redo, with the old value restored in between.
		super.undo();
		try {
			page.showView("org.eclipse.ui.views.PropertySheet", null, IWorkbenchPage.VIEW_VISIBLE);
			ISelectableView modelTree = (ISelectableView) page.showView("com.miremex.views.modeltree.ModelTreeView", null, IWorkbenchPage.VIEW_ACTIVATE);
			modelTree.setSelection(selection);
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
