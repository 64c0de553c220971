/*
 * Base for commands that act on one model element; after redo or undo it forces a selection
 * notification and selects that element in the open editor.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Command bound to a single model element;
 * selects that element in the opened editor
 * after redo and undo.
 * @see AbstractCommand
 *
 */
public abstract class ElementCommand extends AbstractCommand {

    /**
     * The element passed to the selection epilogues; EditCommand also reads it to collect extra
     * edit commands.
     */
    protected OMAbstractModelElement element;

    protected ElementCommand(OMAbstractContainerElement parent, OMAbstractModelElement element) {
        super(parent);
        this.element = element;
    }

    public OMAbstractModelElement getElement() {
        return element;
    }

    /**
     * Replaces the element that later epilogues will select.
     */
    public void setElement(OMAbstractModelElement newElement) {
        element = newElement;
    }

    @Override
    protected void redoEpilogue() {

        ActiveObjectClassEditor editor = this.getOpenedEditor();

        editor.getViewer().setForcedSelectionNotification(true);
        editor.getViewer().setSelectionToElement(element, true);

    }

    @Override
    protected void undoEpilogue() {

        ActiveObjectClassEditor editor = this.getOpenedEditor();

        editor.getViewer().setForcedSelectionNotification(true);
        editor.getViewer().setSelectionToElement(element, true);

    }

}
