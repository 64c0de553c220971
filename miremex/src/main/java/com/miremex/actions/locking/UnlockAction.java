/*
 * Unlocks each locked animation layer element in the viewer's selection as one named undoable
 * step, then selects the elements that were unlocked. Each selection change recomputes the enabled
 * state and the singular or plural text.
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
 * Unlocks the selected animation layer elements
 *
 */
public class UnlockAction extends AbstractViewerAction implements ISelectionChangedListener {
    public UnlockAction(FigureCanvasViewer viewer_) {
        super(viewer_);
        setId("com.miremex.actions.locking.lock");
        updateEnabled(viewer_);
        updateText();
    }

    /**
     * Enabled when at least one selected animation layer element is locked.
     */
    private void updateEnabled(FigureCanvasViewer viewer) {
        setEnabled(false);
        for (OMAbstractModelElement elem: viewer.getSelectedElements()) {
            if (elem instanceof OMAbstractAnimationLayerElement && ((OMAbstractAnimationLayerElement)elem).isLock()) {
                setEnabled(true);
                return;
            }
        }
    }
    private void updateText() {
        setText(getViewer().getSelectedElements().size() > 1 ? UiStrings.unlockSelectedElements : UiStrings.unlockSelectedElement);
    }

    public void run() {
        OMAbstractContainerElement containerElement = getViewer().getContainerElement();

        CompoundCommand<PropertyCommand> commands = new CompoundCommand<PropertyCommand>(containerElement, -1) {
            // After undo sets the elements back to locked, the selection is emptied.
            protected void undoEpilogue() {
                UnlockAction.this.getViewer().setSelectionEmpty( true );
            }
        };
        for (OMAbstractModelElement elem: getViewer().getSelectedElements()) {
            if (elem instanceof OMAbstractAnimationLayerElement && ((OMAbstractAnimationLayerElement)elem).isLock()) {
                // Only locked elements get a command, which sets Lock Shape to false; unlocked
                // ones in the selection are left untouched.
                commands.addCommand(new PropertyCommand(containerElement, elem, "Lock Shape", false));
            }
        }

        if (!commands.isEmpty()){
            // The plural name follows the number of commands, so it can differ from the menu text,
            // which counts the whole selection.
            String commandName = (commands.getCommands().size() > 1) ? UiStrings.unlockElementsCommand : UiStrings.unlockElementCommand;
            commands.executeInStack(commandName);
            // Afterwards the selection holds the elements that took part in the commands.
            commands.selectParticipatedElements(getViewer());
        }
    }


    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        updateEnabled(getViewer());
        updateText();
    }
}
