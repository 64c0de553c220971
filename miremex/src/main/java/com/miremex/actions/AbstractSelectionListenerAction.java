/*
 * Keeps the action's enablement in step with workbench selection events. Each structured selection
 * is recorded, and the last non-empty one is remembered. The action is enabled only while the
 * effective selection is non-empty. When the selection empties because the property sheet became
 * the active part, the remembered selection stays effective, so editing properties does not
 * disable the action.
 */
package com.miremex.actions;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * Extend this class if you want your action get selection even if it is not bind to the TreeViewer
 */
public abstract class AbstractSelectionListenerAction extends AbstractSimpleAction implements ISelectionListener {

	public AbstractSelectionListenerAction(IWorkbenchWindow window) {
		super(window);
	}
	
	/**
	 * Latest selection received, structured or not; starts empty.
	 */
	protected ISelection selection = StructuredSelection.EMPTY;
	/**
	 * Last non-empty structured selection, kept so it can stand in while the property sheet is
	 * active; reset to empty when another part clears the selection.
	 */
	protected ISelection previousSelection = StructuredSelection.EMPTY;
	/**
	 * Effective selection that decides enablement at the end of selectionChanged.
	 */
	protected ISelection actualSelecton = StructuredSelection.EMPTY;
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		this.selection = selection;
		// Non-structured selections are stored, but the remembered selections and the enabled
		// state stay as they were.
		if(!(selection instanceof IStructuredSelection)) {
			return;
		}
        if ((this.selection != null) && !isEmpty(this.selection)) {
        	previousSelection = this.selection;
        }
		actualSelecton = selection;
		// Example: select an element in the tree (previousSelection becomes it), then click the
		// property sheet, which delivers an empty selection; the active part is a PropertySheet,
		// so actualSelecton falls back to the tree element and the action stays enabled.
		if (isEmpty(selection)) {

			try {
                IWorkbenchPart actualPart = null;
                IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (workbenchWindow != null && workbenchWindow.getActivePage() != null) {
                    actualPart = workbenchWindow.getActivePage().getActivePart();
                }

                if ((actualPart != null) && (actualPart instanceof PropertySheet)) {
                    actualSelecton = previousSelection;
                } else {
                    // reset for the case when ViewTree has no selection
                    previousSelection = selection;
                }
			} catch (NullPointerException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                previousSelection = selection;
			}
		}
		setEnabled(!isEmpty(actualSelecton));
	}
	
	/**
	 * Structured selections count as empty when they hold zero elements; other kinds answer
	 * through their own isEmpty.
	 */
	public static boolean isEmpty(ISelection selection) {
		
		if (selection instanceof IStructuredSelection) {
			return ((IStructuredSelection)selection).size() == 0;
		} else {
			return selection.isEmpty();
		}
	}
}
