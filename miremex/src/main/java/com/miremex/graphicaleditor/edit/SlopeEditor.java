/*
 * Editor for slope markup that puts drag handles on the viewer's handle layer: a point handle for
 * the first point plus either an angle handle or a second point handle, depending on the slope's
 * type. While active it listens to the model and rebuilds the handles whenever the "Slope Type"
 * property changes, so the handles always match the current type. Cloning is not offered for
 * slopes.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.SlopeHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SlopeEditor extends GenericEditor {

    /**
     * Held in a field so activate and deactivate register and remove the identical listener
     * instance.
     */
    private PropertyChangeListener propertyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("Slope Type".equals(evt.getPropertyName())) {
                updateHandles();
            }
        }
    };

    public SlopeEditor(AbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    protected void createHandles() {
        // Add a handle for the first point
        handles.add(new PointHandle(editable, 0));

        // A model that is not a Slope gets only the first-point handle.
        if (model instanceof Slope) {
            // Add a handle for the second point or angle
            if (((Slope) model).getType() == SlopeTypeEnum.angle) {
                handles.add(new SlopeHandle(editable));
            } else {
                handles.add(new PointHandle(editable, 1));
            }
        }
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> operation) {
        if (operation == CloneOperation.class) {
            return false;
        }
        return super.supportsOperation(operation);
    }

    @Override
    public void activate() {
        ModelUtilities.addPropertyChangeListener(model, propertyListener);
        super.activate();
    }

    @Override
    public void deactivate() {
        ModelUtilities.removePropertyChangeListener(model, propertyListener);
        super.deactivate();
    }

    /**
     * Old handles are taken off the handle layer before the list is cleared, otherwise they would
     * stay on screen with nothing tracking them. The new handles are scaled to the current zoom
     * because they are created fresh, then the feedback layer is repainted.
     */
    protected void updateHandles() {
        // Remove old ones
        for (AbstractHandle handle : handles) {
            getViewer().getHandleLayer().remove(handle);
        }
        handles.clear();

        // Add new
        createHandles();
        double newZoom = getViewer().getZoomManager().getZoom();
        for (AbstractHandle handle : handles) {
            handle.setScale(newZoom);
            getViewer().getHandleLayer().add(handle);
        }

        getViewer().getFeedbackLayer().repaint();
    }

}
