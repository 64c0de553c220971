/*
 * Specializes the generic edit delete action for the graphical editor. Each selection change
 * records the container of the viewer that raised it, and the action is enabled only when
 * ActionUtils approves the event for that container. When a delete command is built, the base
 * compound command is wrapped in a proxy bound to that container. The proxy clears the editor
 * selection after execute and redo, and on undo it restores the selection that was current when
 * the command was built.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;

import java.util.Collection;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class DeleteAction extends com.miremex.actions.edit.DeleteAction
{
    /**
     * Taken from the FigureCanvasViewer that sent the last selection event, or null for any other
     * provider; passed to the proxy command as its container.
     */
    private OMAbstractContainerElement containerElement;

    @Override
    public ICommand createCompoundDeleteCommand(Collection<?> deletedElements)
    {
        // Captured before the command exists, so undo can restore what was selected when delete
        // was chosen rather than whatever is selected later.
        IStructuredSelection oldSelection = selection;
        ICommand command = super.createCompoundDeleteCommand(deletedElements);
        return new AbstractProxyCommand(containerElement, command) {
            @Override
            public void execute()
            {
                super.execute();
                getOpenedEditor().getViewer().setSelectionEmpty(true);
            }

            @Override
            protected void redoEpilogue()
            {
                super.redoEpilogue();
                ActiveObjectClassEditor editor = getOpenedEditor();
                if (editor != null) {
                    editor.getViewer().setSelectionEmpty(true);
                }
            }

            @Override
            protected void undoEpilogue()
            {
                // No super call here; only the selection is restored, and only when an editor is
                // still open.
                ActiveObjectClassEditor editor = getOpenedEditor();
                if (editor != null) {
                    editor.getViewer().setSelection((ISelection) oldSelection);
                }
            }
        };
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        ISelectionProvider provider = event.getSelectionProvider();
        if (provider instanceof FigureCanvasViewer) {
            containerElement = ((FigureCanvasViewer)provider).getContainerElement();
        } else {
            containerElement = null;
        }
        // The container is refreshed before the check, so ActionUtils always judges against the
        // viewer of the current event (null for non-canvas providers).
        boolean isEnabled = ActionUtils.isDeleteCutActionEnabled(event, containerElement);
        setEnabled(isEnabled);
        // The base class sees the event only when delete is enabled, so its own selection state
        // stays as of the last enabled event.
        if (!isEnabled) {
            return;
        }
        super.selectionChanged(event);
    }
}
