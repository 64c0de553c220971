/*
 * Locks each unlocked animation layer element in the viewer's selection as one named undoable step
 * and then empties the selection. Each selection change recomputes whether any selected element
 * can be locked and whether the text uses the singular or plural label.
 */
package com.miremex.actions.locking;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.ui.UiStrings;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Locks the selected animation layer elements
 *
 */
public class LockAction extends AbstractViewerAction implements ISelectionChangedListener {

    public LockAction(FigureCanvasViewer viewer_) {
        super(viewer_);
        setId("com.miremex.actions.locking.lock");
        updateEnabled(viewer_);
        updateText();
    }

    /**
     * Enabled as soon as one selected element is an animation layer element that is not locked;
     * other element types are ignored.
     */
    private void updateEnabled(FigureCanvasViewer viewer) {
        setEnabled(false);
        for (OMAbstractModelElement elem: viewer.getSelectedElements()) {
            if (elem instanceof OMAbstractAnimationLayerElement && !((OMAbstractAnimationLayerElement)elem).isLock()) {
                setEnabled(true);
                return;
            }
        }
    }
    private void updateText() {
        // The plural text depends on the size of the whole selection, not only on the elements
        // that can be locked.
        setText(getViewer().getSelectedElements().size() > 1 ? UiStrings.lockSelectedElements : UiStrings.lockSelectedElement);
    }

    public void run() {
        OMAbstractContainerElement containerElement = getViewer().getContainerElement();
        CompoundCommand<PropertyCommand> commands = new CompoundCommand<PropertyCommand>(containerElement, -1) {
            // On redo the selection is cleared, as run does after the first execution.
            protected void redoEpilogue() {
                LockAction.this.getViewer().setSelectionEmpty( true );
            }
        };
        for (OMAbstractModelElement elem: getViewer().getSelectedElements()) {
            if (elem instanceof OMAbstractAnimationLayerElement && !((OMAbstractAnimationLayerElement)elem).isLock()) {
                // Each command sets Lock Shape to true for one element; elements that are already
                // locked get no command.
                commands.addCommand(new PropertyCommand(containerElement, elem, "Lock Shape", true));
            }
        }

        if (!commands.isEmpty()){
            // Example: three lockable elements give three commands and the plural command name.
            String commandName = (commands.getCommands().size() > 1) ? UiStrings.lockElementsCommand : UiStrings.lockElementCommand;
            commands.executeInStack(commandName);
            getViewer().setSelectionEmpty(true);
        }
    }


    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        updateEnabled(getViewer());
        updateText();
    }
}
