/*
 * Base for actions that act on rows of the temporary element table: each instance is registered as
 * a selection-changed listener on the viewer, and every structured selection event is turned into
 * an array of temporary elements stored in selectedElements. Enablement is recomputed on the same
 * pass, so subclasses read selectedElements in run and rely on isEnabled reflecting the last
 * selection.
 */
package com.miremex.views.temporary;

import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Base class for actions that work with temporary model elements.
 * Maintains internal state.
 */
public abstract class TemporaryModelElementUIAction extends Action implements ISelectionChangedListener {
	
	/**
	 * Selected elements. 
	 */
	protected TemporaryModelElement[] selectedElements;
	
	/**
	 * Applied structured selection.
	 */
	protected IStructuredSelection structuredSelection;

	/**
	 * The window argument is neither stored nor used; id, text and enablement are set by the
	 * subclass constructors.
	 */
	public TemporaryModelElementUIAction(IWorkbenchWindow window) {}
	

	/**
	 * Converts from selection to set of temporary model elements.
	 * @param selection
	 * @return selected set of elements.
	 */
	protected TemporaryModelElement<?>[] getSelectedElements(ISelection selection) {
		// The cast holds because selectionChanged only calls this with an IStructuredSelection.
		this.structuredSelection = (IStructuredSelection)selection;
		Object[] objects = structuredSelection.toArray();
		// Enablement is reset to true and then cleared by any object that is not a temporary
		// element; for example, two temporary elements plus one other object give an array of two
		// and a disabled action.
		setEnabled(true);
		List<TemporaryModelElement> elements = new ArrayList<TemporaryModelElement>();
		for(Object el : objects){
			if(el instanceof TemporaryModelElement<?>){
				elements.add((TemporaryModelElement<?>)el);
			}
			else{
				setEnabled(false);
			}
		}
		// An empty selection disables the action and returns an empty array.
		if(objects.length==0){
			setEnabled(false);
		}
		return elements.toArray(new TemporaryModelElement[elements.size()]);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		// Non-structured selections leave both selectedElements and the enabled state as they
		// were.
		if (selection instanceof IStructuredSelection) {
			this.selectedElements = getSelectedElements(selection);
		}
	}
}
