/*
 * Creates a state in the state chart editor and lets loose transitions and initial pointers attach
 * to it while the user drags. start collects each transition missing a source or a target, and
 * each initial pointer without a target. It clones each one into an editable copy with its own
 * feedback and hands the set of copies to the new state so it can connect them, while a
 * MixedPropertyChangeCommand records every change made to those clones. finish redirects the
 * recorded changes from the clones to the originals and runs them with the state's insertion as
 * one undoable EditCommand; deactivate removes the feedbacks added in start.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.MixedPropertyChangeCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.TransitionConnectable;
import com.miremex.graphicaleditor.editable.model.statechart.AbstractBaseStateEditable;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStateConnection;
import com.miremex.graphicaleditor.editable.model.statechart.EditableStatePointer;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.model.statechart.StatePointerFeedback;
import com.miremex.graphicaleditor.feedbacks.model.statechart.TransitionFeedback;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.util.CloneSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public class StateCreationTool extends CreationTool {

    // editables of the copied transitions/initial pointers, keyed by the original elements
    private Map<OMAbstractStateChartElement, IEditable> originEditables = new HashMap<OMAbstractStateChartElement, IEditable>();

    /**
     * Feedback figures added to the viewer's feedback layer in start; deactivate removes each of
     * them.
     */
    private ArrayList<AbstractFeedback> feedbacks = new ArrayList<AbstractFeedback>();

    // collects property changes of the copied connections during state creation
    private MixedPropertyChangeCommand mixedCommand;

    /**
     * Editable copies handed to the state under creation; the LinkedHashSet keeps them in the
     * order the container lists its connections, and finish normalizes them in that order.
     */
    private LinkedHashSet<EditableStateConnection> hangingTransitions;

    public StateCreationTool(Class elementClass) {

        super(elementClass);

    }

    protected void start() {

        super.start();

        if (editable == null) return;
        // The same set instance is given to the state editable, so the copies added to it below
        // are visible to the state as well.
        hangingTransitions = new LinkedHashSet<EditableStateConnection>();

        ((TransitionConnectable) editable).setHangingTransitions(hangingTransitions);

        mixedCommand = new MixedPropertyChangeCommand(getViewer().getContainerElement());

        for (OMAbstractStateChartElement element : (Collection<OMAbstractStateChartElement>) (Collection) ((OMActiveObjectClass) getViewer()
                .getContainerElement()).getStateChartConnections()) {

            if (element instanceof OMTransition) {
                OMTransition t = (OMTransition) element;
                // Fully connected transitions are skipped; only those missing a source, a target
                // or both are copied.
                if (t.getSource() != null && t.getTarget() != null) continue;

                // Cloning means that dragging the state changes only the copy, and the original
                // stays untouched until the recorded changes are redirected in finish.
                OMTransition newModel = (OMTransition) CloneSupport.clone(element);

                // these copies never report changing points
                EditableTransition newTransition = new EditableTransition(newModel) {
                    public boolean arePointsChanging() {
                        return false;
                    }
                };
                // The copy keeps a link to its original and the same endpoints, so an end that is
                // still connected stays on its state.
                newTransition.setOrigin(element);
                newTransition.getModel().setSource(t.getSource());
                newTransition.getModel().setTarget(t.getTarget());

                hangingTransitions.add(newTransition);
                originEditables.put(element, newTransition);

                // From here on, property changes on the clone are recorded for the final command.
                mixedCommand.startListen(newModel);

                TransitionFeedback t_feedback = new TransitionFeedback(newTransition);
                feedbacks.add(t_feedback);
                getViewer().getFeedbackLayer().add(t_feedback);
            } else if (element instanceof OMInitialStatePointer) {
                // only initial pointers without a target are taken
                OMInitialStatePointer p = (OMInitialStatePointer) element;
                if (p.getTarget() != null) continue;
                OMInitialStatePointer newModel = (OMInitialStatePointer) CloneSupport.clone(element);

                // this copy never reports changing points
                EditableStatePointer newPointer = new EditableStatePointer(newModel) {
                    public boolean arePointsChanging() {
                        return false;
                    }
                };
                newPointer.setOrigin(element);
                newPointer.getModel().setTarget(p.getTarget());

                hangingTransitions.add(newPointer);
                originEditables.put(element, newPointer);

                mixedCommand.startListen(newModel);

                StatePointerFeedback p_feedback = new StatePointerFeedback(newPointer);
                feedbacks.add(p_feedback);
                getViewer().getFeedbackLayer().add(p_feedback);
            }
        }

    }

    /**
     * Clears the state's connection before the base update, so a connection made at the previous
     * position does not carry over to the new one.
     */
    protected void update() {

        // temporary disconnect element
        ((AbstractBaseStateEditable) editable).connect(null);

        super.update();

    }

    public void deactivate() {

        // Feedbacks are removed before the base deactivate runs.
        for (AbstractFeedback feedback : feedbacks) {
            getViewer().getFeedbackLayer().remove(feedback);
        }

        super.deactivate();
    }

    @Override
    protected void finish() {

        // temporary disconnect element
        ((AbstractBaseStateEditable) editable).connect(null);

        // The inherited command stops tracking the state, because the EditCommand built below
        // records the state's creation instead.
        command.stopListen();
        command.setElement(null);


        // Adding the state to the container is its own command, so undo removes the state and redo
        // adds it back.
        AbstractCommand modelCommand = new AbstractCommand(getViewer().getContainerElement()) {
            public void execute() {
                getContainer().addModelElement(StateCreationTool.this.element);
            }

            public void redo() {
                getContainer().addModelElement(StateCreationTool.this.element);
                super.redo();
            }

            public void undo() {
                getContainer().removeModelElement(StateCreationTool.this.element);
                super.undo();
            }
        };

        // Copies that support it are normalized before the changes are collected, so their final
        // normalized geometry is part of what mixedCommand records.
        for (EditableStateConnection t : hangingTransitions) {
            if (t instanceof INormalizable) {
                ((INormalizable) t).normalize(null);
            }
        }

        // Listening stops on each clone, and its recorded changes are retargeted to the original
        // element, so running the command changes the real transitions and pointers and not the
        // discarded copies.
        Iterator<Map.Entry<OMAbstractStateChartElement, IEditable>> itr = originEditables.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<OMAbstractStateChartElement, IEditable> entry = itr.next();
            mixedCommand.stopListen(entry.getValue().getModel());
            mixedCommand.replaceElement(entry.getValue().getModel(), entry.getKey());
        }

        // The state insertion and the connection changes go on the stack as one step named "Create
        // " plus the object type name, so a single undo reverts both.
        EditCommand command = new EditCommand(getViewer().getContainerElement(), modelCommand, mixedCommand);
        command.executeInStack("Create " + element.getObjectTypeName());

        getViewer().setCursor(MireMexCursors.GE_NORMAL);


        getViewer().setSelectionToElement(element, false);

        // A state that shows its label goes straight into label editing; otherwise the default
        // tool returns and the selection listeners are told about the new selection.
        boolean startLabelEditing = element instanceof OMAbstractGraphicalElement
                && ((OMAbstractGraphicalElement) element).isShowLabel();
        if (startLabelEditing) {
            getToolManager().setActiveTool(new LabelEditTool((OMAbstractGraphicalElement) element, false));
        } else {
            getToolManager().setDefaultTool();
            getViewer().notifySelectionListeners();
        }
    }
}
