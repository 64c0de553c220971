/*
 * Unlocks every locked animation layer element of the viewer's container, not just the selected
 * ones, and includes the scale of an active object class. getAnimationElements gathers the
 * elements for both the enable check and run, so both work on the same set. run bundles one
 * property command per locked element into a single named step and then selects the unlocked
 * elements.
 */
package com.miremex.actions.locking;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Unlocks all locked animation layer elements of the container, including its scale
 *
 */
public class UnlockAllAction extends AbstractViewerAction implements ISelectionChangedListener {
    public UnlockAllAction(FigureCanvasViewer viewer_) {
        super(viewer_);
        setId("com.miremex.actions.locking.lock");
        updateEnabled(viewer_);
        setText(UiStrings.unlockAll);
    }

    /**
     * The set of elements does not depend on the selection; a selection change is only the moment
     * when the enabled state is refreshed.
     */
    private void updateEnabled(FigureCanvasViewer viewer) {
        setEnabled(false);
        for (OMAbstractAnimationLayerElement elem: getAnimationElements(viewer)) {
            if (elem.isLock()) {
                setEnabled(true);
                return;
            }
        }
    }

    /**
     * For an active object class that has a scale, the scale is appended to the container's
     * animation layer elements through a JointCollection over a one-element list; otherwise the
     * container's elements are returned as they are.
     */
    private Collection<? extends OMAbstractAnimationLayerElement> getAnimationElements(FigureCanvasViewer viewer) {
        OMAbstractContainerElement conteinerElement = viewer.getContainerElement();
        Collection<OMAbstractAnimationLayerElement> elements = ObjModelUtils.getAnimationLayerElements(conteinerElement);
        if (conteinerElement instanceof OMActiveObjectClass && ((OMActiveObjectClass)conteinerElement).getScale() != null) {
            List<OMAbstractAnimationLayerElement> toAdd = new ArrayList<OMAbstractAnimationLayerElement>();
            toAdd.add(((OMActiveObjectClass)conteinerElement).getScale());
             return new JointCollection<OMAbstractAnimationLayerElement>(elements, toAdd);
        } else {
            return elements;
        }
    }

    public void run() {
        OMAbstractContainerElement containerElement = getViewer().getContainerElement();
        CompoundCommand<PropertyCommand> commands = new CompoundCommand<PropertyCommand>(containerElement, -1) {
            // After undo sets the elements back to locked, the selection is emptied.
            protected void undoEpilogue() {
                UnlockAllAction.this.getViewer().setSelectionEmpty(true);
            }
        };
        for (OMAbstractAnimationLayerElement elem: getAnimationElements(getViewer())) {
            if (elem.isLock()) {
                commands.addCommand(new PropertyCommand(containerElement, elem, "Lock Shape", false));
            }
        }

        // When nothing is locked no command is executed, so the stack gets no empty step.
        if (!commands.isEmpty()){
            String commandName = (commands.getCommands().size() > 1) ? UiStrings.unlockElementsCommand : UiStrings.unlockElementCommand;
            commands.executeInStack(commandName);
            commands.selectParticipatedElements(getViewer());
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        updateEnabled(getViewer());
    }
}
