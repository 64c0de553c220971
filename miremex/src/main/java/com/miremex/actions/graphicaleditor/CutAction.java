/*
 * Cut that wraps the inherited delete command so selection follows undo and redo in the open
 * editor. selectionChanged first records the viewer's container and checks with ActionUtils
 * whether the selection can be cut; the superclass only hears about selections that pass.
 * createCompoundDeleteCommand captures the selection as it was when the command was built. It
 * clears the selection after execute and redo, and restores the captured selection on undo.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;

import java.util.Collection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class CutAction extends com.miremex.actions.edit.CutAction {
    /**
     * Container shown by the viewer that sent the last selection; null when it came from
     * elsewhere.
     */
    private OMAbstractContainerElement containerElement ;

	@Override
	public ICommand createCompoundDeleteCommand(Collection<?> collection) {
        // Captured now because the selection field changes with later selection events, and undo
        // must restore the one that was cut.
        final IStructuredSelection originalSelection = this.selection;
		ICommand cmd = super.createCompoundDeleteCommand(collection);
		
		ICommand nextCommand =  new AbstractProxyCommand(containerElement, cmd) {
	           @Override
	           public void execute() {
	            	super.execute();
	            	// Clears the selection after the cut so no deleted element stays selected.
	            	getOpenedEditor().getViewer().setSelectionEmpty(true);
	            }
	           
		       @Override
		       protected void redoEpilogue() {
		    	   super.redoEpilogue();
		    	   ActiveObjectClassEditor editor = getOpenedEditor();
		    	   // Redo can run when no editor is open, so the editor is checked for null.
		    	   if (editor != null) {
		    	   	editor.getViewer().setSelectionEmpty(true);
		    	   }
		       }

		       @Override
		       protected void undoEpilogue() {
		    	   // Puts back the selection from the time of the cut once the deleted elements
		    	   // are restored.
		    	   ActiveObjectClassEditor editor = getOpenedEditor();
		    	   if (editor != null) {
		    	   	editor.getViewer().setSelection((ISelection) originalSelection);
		    	   }
		       }
		};
		return nextCommand;
	}
	
	
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        if (event.getSelectionProvider() instanceof FigureCanvasViewer) {
            containerElement = ((FigureCanvasViewer) event.getSelectionProvider()).getContainerElement();
        } else {
            containerElement = null;
        }
        // Needs containerElement set first, since elements whose parent container differs from it
        // disable the action.
        boolean isEnabled = ActionUtils.isDeleteCutActionEnabled(event, containerElement);

        setEnabled(isEnabled);
        // A disabled selection never reaches the superclass, so it keeps the last selection that
        // could be cut.
        if(!isEnabled)
            return;
        super.selectionChanged(event);
    }
}
