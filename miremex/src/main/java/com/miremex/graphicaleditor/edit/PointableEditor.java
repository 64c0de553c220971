/*
 * Edits markup defined by a list of points by giving one point handle per point, a label handle,
 * and extra slope handles for sloped area markup. A model listener is attached on activate and
 * detached on deactivate. It rebuilds the handles when the point count or the slope settings
 * change. pointsCount remembers how many point handles the last build made, so point moves that
 * keep the count do not cause a rebuild. The same element and editable can also be handed to a
 * PolylineEditor as a compound editor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.SlopeHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The class that implements processing operations and render feedback
 * for IPointable editables. 
 * 
 */
public class PointableEditor extends GenericEditor implements ICreateCompaundEditor {

    private OMAbstractModelElement modelElement;

    /**
     * Point count seen by the last createHandles; each new point list is compared with it to
     * decide whether to rebuild.
     */
    protected int pointsCount = 0; 

    private PropertyChangeListener propertyListener = new PropertyChangeListener() {
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A changed point list rebuilds the handles only when its size differs, for example 4
            // to 5 points after an insert. A change to the slope type or the sloped flag always
            // rebuilds.
            if ("pointlist changed".equals(evt.getPropertyName())) {
                if ( evt.getNewValue() instanceof OMPointList && ((OMPointList) evt.getNewValue()).size() != pointsCount )
                    updateHandles();
            } else if  ( "Slope Type".equals(evt.getPropertyName()) ||  "Sloped".equals(evt.getPropertyName() ) )
                updateHandles();
        }
    };
    
    public PointableEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
        this.modelElement = model;
    }

    /**
     * Create a PolylineEditor for this editable.
     */
    @Override
    public PolylineEditor createCompaundEditor() {
        return new PolylineEditor(modelElement, editable);
    }

    @Override
    public void activate() {
        super.activate();
        ModelUtilities.addPropertyChangeListener(modelElement, propertyListener);
    }

    @Override
    public void deactivate() {
        ModelUtilities.removePropertyChangeListener(modelElement, propertyListener);
        super.deactivate();
    }
    
    @Override
    protected void createHandles() {
        // Slope handle indices continue after the point indices. With 4 points, the point handles
        // use 0 to 3 and the slope point handle uses 4; unless the slope is by angle, a second
        // point handle uses 5. Without point moves, the slope indices start at 0.
        int offset = 0;
        if (supportsOperation(PointMoveOperation.class)) {
            IPointable pointable = (IPointable)editable;
            for (int i = 0; i < pointable.getPointsCount(); ++i) {
                handles.add(new PointHandle(editable, i));
            }
            
            pointsCount = pointable.getPointsCount(); 
            offset = pointable.getPointsCount();
        }
        if (supportsOperation(LabelMoveOperation.class)) {
            handles.add(new LabelHandle(editable));
        }
        if (modelElement instanceof AbstractAreaMarkup && ((AbstractAreaMarkup)modelElement).isSloped()) {
            handles.add(new PointHandle(editable, offset++));
            if (((AbstractAreaMarkup)modelElement).getSlope().getType() == SlopeTypeEnum.angle ) {
                handles.add(new SlopeHandle(editable));
            } else {
                handles.add(new PointHandle(editable, offset++));
            }
        }
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> class_) {
        // Rotation is offered beyond the generic operations only for sloped area markup.
        if (super.supportsOperation(class_))
            return true;
        else if (class_ == RotateOperation.class &&  modelElement instanceof AbstractAreaMarkup && ((AbstractAreaMarkup)modelElement).isSloped()) 
            return true;
        return false;
    }

    /**
     * Every current handle is taken off the handle layer before the list is cleared, so no stale
     * handle stays drawn. New handles are scaled to the current zoom before they are shown.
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
