package com.miremex.views.temporary;

import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.ui.ActionsMessages;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Temporary model element UI action that removes selected elements.
 */
public class TemporaryModelElementRemoveAction extends TemporaryModelElementUIAction {

	/**
     * Creates new action "Remove".
     * 
     * @param window the application window
     */
	public TemporaryModelElementRemoveAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.views.temporary.TemporaryModelElementRemoveAction"); //$NON-NLS-1$
        setText(ActionsMessages.removeText);
        setEnabled(true);
	}
	
	/**
	 * Does nothing until the table has reported a selection; selectedElements is filled by
	 * selectionChanged in the base class, which the view registers.
	 */
	public void run() {
		if(selectedElements!=null){
			TemporaryModelElements.getInstance().getElementsSet().remove(
					selectedElements);
		}
	}
}
