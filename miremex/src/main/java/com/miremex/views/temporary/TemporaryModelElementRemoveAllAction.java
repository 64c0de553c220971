package com.miremex.views.temporary;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSet;
import com.miremex.ui.ActionsMessages;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Temporary model element UI action that removes all elements from the list.
 */
public class TemporaryModelElementRemoveAllAction extends AbstractSimpleAction {

	/**
     * Creates new action "RemoveAll".
     * 
     * @param window the application window
     */
	public TemporaryModelElementRemoveAllAction(IWorkbenchWindow window) {
		super(window);
		setId("com.miremex.views.temporary.TemporaryModelElementRemoveAllAction"); //$NON-NLS-1$
        setText(ActionsMessages.removeAllText);
        setEnabled(true);
	}
	
	/**
	 * Acts on the whole current set rather than on a selection, so the view does not register this
	 * action as a table selection listener.
	 */
	@Override
	public void run() {
		TemporaryModelElementsSet<?,?,?> elementsSet = TemporaryModelElements.getInstance().getElementsSet();
		// There may be no set installed yet, and then there is nothing to clear.
		if(elementsSet!=null){
			elementsSet.removeAll();
		}
	}
}
