/*
 * Displays an element without allowing edits. On activation it adds a feedback figure from the
 * feedback factory to the viewer's feedback layer, plus a bounds feedback for editables other than
 * EditableEO. A zoom listener keeps both figures scaled while the editor is active. It produces no
 * command, supports no operation, and returns an empty operation for any request.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.EditableEO;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.HashMap;
import java.util.Map;

public class ReadOnlyEditor extends AbstractEditor {
    
    protected IEditable editable;
    protected AbstractFeedback feedback;
    protected OMAbstractModelElement model;
    AbstractFeedback boundsFeedback;
    
    public ReadOnlyEditor(OMAbstractModelElement model, IEditable editable) {
        this.editable = editable;
        this.model = model;
    }
    
    /**
     * Either feedback may be null, so each one is checked before it is scaled.
     */
    protected ZoomListener zoomListener = new ZoomListener() {
        @Override
        public void zoomChanged(double newZoom) {
            if (feedback != null)
                feedback.setScale(newZoom);
            if (boundsFeedback != null)
                boundsFeedback.setScale(newZoom);
        }
    };

    @Override
    public void activate() {
        Map<OMAbstractModelElement, IEditable> map = new HashMap<OMAbstractModelElement, IEditable>(1, 1);
        map.put(model, editable);
        

        feedback = (AbstractFeedback)FeedbackFactory.createFeedback( editable );

        if (!(editable instanceof EditableEO)) {
            boundsFeedback = new BoundsFeedback(feedback);
        }
        
        if (feedback != null) {
            getViewer().getFeedbackLayer().add(feedback);
        }
        
        if (boundsFeedback != null) {
            getViewer().getFeedbackLayer().add(boundsFeedback);
        }
        getViewer().getZoomManager().addZoomListener(zoomListener);
        // The current zoom is applied at once, so the new figures start at the right scale instead
        // of waiting for the next zoom change.
        zoomListener.zoomChanged(getViewer().getZoomManager().getZoom());
        
        super.activate();

        getViewer().getFeedbackLayer().repaint();
    }
    
    @Override
    public void deactivate() {
        // Does nothing when the editor is not active, so a repeated call removes nothing a second
        // time.
        if (isActivated()) {
            if (feedback != null) {
                getViewer().getFeedbackLayer().remove(feedback);
            }
            
            if (boundsFeedback != null) {
                getViewer().getFeedbackLayer().remove(boundsFeedback);
            }
            // Both fields are cleared, so a later activate builds fresh figures.
            feedback = null;
            boundsFeedback = null;
            getViewer().getZoomManager().removeZoomListener(zoomListener);
            super.deactivate();
            getViewer().getFeedbackLayer().repaint();
            getViewer().getHandleLayer().repaint();
        }
    }
    

    @Override
    public EditCommand createCommand() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IOperation> T createOperation(Class<T> class_) {
        // Returns an operation with no overrides whatever class is asked for, while
        // supportsOperation reports false for every class.
        return (T) new AbstractEditOperation() {};
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> class_) {
        return false;
    }

}
