/*
 * Creates an OMShadow at a point in a container and attaches it to a shadowable element. The
 * shadow built by execute is kept, so undo detaches it and redo reattaches the same instance. The
 * epilogue overrides move the editor selection: to the shadow after redo, and back to the owning
 * element after undo.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.ui.ElementCreator;

import org.eclipse.draw2d.geometry.Point;

/**
 * Command that creates a new Shadow
 */
public class CreateShadowCommand extends AbstractCommand {

    protected Point location;

    protected IShadowable element;
    protected OMShadow shadow;

    public CreateShadowCommand(OMAbstractContainerElement container, IShadowable element, Point location) {
        super(container);
        this.element = element;
        this.location = location;
    }

    @Override
    protected void redoEpilogue() {
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            editor.getViewer().setSelectionToElement(shadow, true);
        }
    }

    @Override
    protected void undoEpilogue() {
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            // The cast requires the IShadowable passed to the constructor to also be an
            // OMAbstractModelElement, or a ClassCastException is thrown here.
            editor.getViewer().setSelectionToElement((OMAbstractModelElement) element, true);
        }
    }

    @Override
    public void execute() {
        // The instance is kept in the field because redo and undo act on this same shadow rather
        // than creating a new one.
        shadow = ElementCreator.create(OMShadow.class, getContainer());
        shadow.setX(location.x);
        shadow.setY(location.y);
        element.addShadow(shadow);
    }

    @Override
    public void redo() {
        // The shadow is reattached before super.redo() runs.
        element.addShadow(shadow);
        super.redo();
    }

    @Override
    public void undo() {
        // The shadow is detached before super.undo() runs.
        element.removeShadow(shadow);
        super.undo();
    }

    /**
     * Returns created instance
     */
    public OMShadow getShadow() {
        return shadow;
    }

}
