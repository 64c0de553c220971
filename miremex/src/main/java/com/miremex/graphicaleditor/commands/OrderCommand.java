/*
 * Reorders the selected elements inside their parent's animation layer list. The constructor scans
 * that list once, finds neighbouring unselected elements, picks a target for moveBefore from the
 * operation type, marks the command as a no-op when nothing would change, and stores each selected
 * element's following element. Execute passes each selected element to moveBefore with the target,
 * and undo puts each one back before its stored follower.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrderCommand extends AbstractCommand {

    /**
     * Operation codes; any value other than the first, second and fourth falls into the final else
     * branch and is treated as SEND_TO_BACK.
     */
    public final static int BRING_FORWARD = 1;
    public final static int BRING_TO_FRONT = 2;
    public final static int SEND_TO_BACK = 3;
    public final static int SEND_BACKWARD = 4;

    private List<OMAbstractModelElement> elements;
    private List<OMAbstractModelElement> followingElements;
    private OMAbstractModelElement targetElement;
    private boolean noop = false;
    /**
     * The parent of the first selected element; the scan only finds selected elements in this
     * container's list.
     */
    private IOrderableContainer container = null;

    public OrderCommand(OMAbstractContainerElement parent, Collection<OMAbstractModelElement> selectedElements, int operationType) {
        super(parent);

        if(selectedElements == null || selectedElements.size() == 0)
            throw new IllegalArgumentException("One or more elements should be specified.");

        container = (IOrderableContainer) selectedElements.iterator().next().getParent();
        elements = new ArrayList<OMAbstractModelElement>(selectedElements.size());

        // available target selections for move commands
        OMAbstractModelElement sendBackElement = null, bringForwardElement = null, moveElement = null;
        // The scan sets sendBackElement to the last unselected element before the first selected
        // one, moveElement to the first unselected element after the latest selected run, and
        // bringForwardElement to the first unselected element that sits between two selected runs.
        // Example with [A, S1, B, S2, C] and S1, S2 selected: sendBack A, bringForward B,
        // moveElement C, elements [S1, S2].
        boolean inBlock = false;

        for(OMAbstractModelElement elem : container.getAnimationLayerElements()){

            if(selectedElements.contains(elem)){

                if(inBlock && moveElement != null){
                    if(bringForwardElement == null)
                        bringForwardElement = moveElement;

                    moveElement = null;
                }

                inBlock = true;
                elements.add(elem);
                continue;
            }

            if(inBlock){
                if(moveElement == null)
                    moveElement = elem;

                continue;
            }

            sendBackElement = elem;
        }

        if(operationType == SEND_BACKWARD){

            // The element before the selection is the target; if there is none, the first gap
            // between selected runs is used, and with neither the command does nothing.
            targetElement = sendBackElement != null ? sendBackElement : bringForwardElement;

            if(targetElement == null)
                noop = true;

        } else if(operationType == BRING_FORWARD){

            // The target is the element that follows moveElement, or null when nothing unselected
            // comes after the last selected run.
            targetElement = moveElement != null ? container.getFollowingElement(moveElement) : null;

            if(moveElement == null && bringForwardElement == null)
                noop = true;

        } else if(operationType == BRING_TO_FRONT){

            // A null target is used, and the command does nothing only when no unselected element
            // follows or splits the selection.
            noop = moveElement == null && bringForwardElement == null;
            targetElement = null;

        } else {

            // The target is the first element of the list when something precedes the selection,
            // otherwise the first gap element.
            noop = sendBackElement == null && bringForwardElement == null;
            targetElement = sendBackElement != null ? container.getAnimationLayerElements().get(0) : bringForwardElement;

        }

        if(!noop){
            // Followers are read before any move. Undo restores them last to first, so an adjacent
            // selected follower is already back in place before an earlier element is moved before
            // it.
            followingElements = new ArrayList<OMAbstractModelElement>(elements.size());
            for(int i = 0; i < elements.size(); i++)
                followingElements.add(container.getFollowingElement(elements.get(i)));
        }

    }

    @Override
    public void execute(){
        for(int i = 0; i < elements.size(); i++){
            container.moveBefore(elements.get(i), targetElement);
        }
    }

    @Override
    public void redo(){
        execute();
        super.redo();
    }

    @Override
    public void undo(){
        for(int i = elements.size()-1; i >= 0; i--){
            container.moveBefore(elements.get(i), followingElements.get(i));
        }
        super.undo();
    }

    @Override
    public void executeInStack() {
        // No-op commands never reach the command stack.
        if(noop) return;
        super.executeInStack();
    }

    @Override
    protected void redoEpilogue() {
        // Reselects the moved elements after redo when an editor is open; undo does the same.
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            editor.getViewer().setSelectionToElements(elements, true);
        }
    }

    @Override
    protected void undoEpilogue() {
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            editor.getViewer().setSelectionToElements(elements, true);
        }
    }

}
