/*
 * Edits rectangular node markup. For sloped area markup it adds slope handles and allows point
 * moves so those handles can be dragged. A listener on the model is attached after activation and
 * removed before deactivation. It rebuilds the handles when the slope type or the sloped flag
 * changes.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.SlopeHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class RectangularNodeEditor extends GenericEditor  {

    public RectangularNodeEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }
    
    @Override
    public void activate() {
        super.activate();
        ModelUtilities.addPropertyChangeListener(model, slopeListener);
    }
    
    @Override
    public void deactivate() {
        ModelUtilities.removePropertyChangeListener(model, slopeListener);
        super.deactivate();
    }
    
    @Override
    protected void createHandles() {
        super.createHandles();
        // Slope handles use fixed indices: a point handle at 0 and, unless the slope is by angle,
        // a second point handle at 1. Angle slopes get a slope handle in place of the second point
        // handle.
        if (model instanceof AbstractAreaMarkup && ((AbstractAreaMarkup)model).isSloped()) {
            handles.add(new PointHandle(editable, 0));
            if (((AbstractAreaMarkup)model).getSlope().getType() == SlopeTypeEnum.angle ) {
                handles.add(new SlopeHandle(editable));
            } else {
                handles.add(new PointHandle(editable,1));
            }
        }
    }
    

    @Override
    public boolean supportsOperation(Class<? extends IOperation> class_) {
        if (super.supportsOperation(class_))
            return true;
        else if (class_ == PointMoveOperation.class &&  model instanceof AbstractAreaMarkup && ((AbstractAreaMarkup)model).isSloped()  ) 
            return true;
        return false;
    }
    
    private PropertyChangeListener slopeListener = new PropertyChangeListener() {
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ( "Slope Type".equals(evt.getPropertyName()) ||  "Sloped".equals(evt.getPropertyName()))
                updateHandles();
        }
    };
    
    
    /**
     * The old handles are taken off the handle layer before the rebuild. Each new handle is then
     * scaled to the current zoom before it is added, and the feedback layer is repainted.
     */
    protected void updateHandles() {
        for (AbstractHandle handle : handles) {
            getViewer().getHandleLayer().remove(handle);
        }
        handles.clear();
        createHandles();

        double zoom = getViewer().getZoomManager().getZoom();
        for (AbstractHandle handle : handles) {
            handle.setScale(zoom);
            getViewer().getHandleLayer().add(handle);
        }
        getViewer().getFeedbackLayer().repaint();
    }
}
