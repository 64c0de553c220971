/*
 * Menu action that converts a fixed list of embedded objects in the viewer's current container
 * into other model elements via ConvertEOsAction, then selects whatever elements the conversion
 * produced.
 */
package com.miremex.actions.convert;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;

import java.util.Collection;
import java.util.List;

public class ConvertEmbeddedObjectsAction extends AbstractViewerAction {

    private List<EmbeddedObject> embeddedObjects;

    public ConvertEmbeddedObjectsAction(FigureCanvasViewer viewer, List<EmbeddedObject> embeddedObjects, String text) {
        super(viewer);
        this.embeddedObjects = embeddedObjects;
        setId("com.miremex.actions.edit.convertembeddedobjects");
        setText(text);
    }

    @Override
    public void run() {
        // With no container element there is nothing to convert, so the action returns and changes
        // nothing.
        AbstractContainerElement container = (AbstractContainerElement) getViewer().getContainerElement();
        if (container == null) return;

        Collection newElements = ConvertEOsAction.getConvertedElements(container, embeddedObjects);
        // A null or empty result leaves the current selection untouched.
        if (newElements != null && !newElements.isEmpty()) {
            getViewer().setSelectionToElements(newElements, true);
        }
    }
}
