/*
 * Wraps one element and its editable in a compound editor so a polyline can be edited as a whole,
 * and adds label support on top. Label moves are supported only for labeled editables and always
 * act on the owner editable. While the editor is active, a listener on the label's model calls the
 * inherited updater on any label property change. createPointableEditor returns the per-point
 * editor for the same pair, which is a CurveEditor for curves.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class PolylineEditor extends CompoundEditor  {

    private OMAbstractModelElement ownerElement;
    private IEditable ownerEditable;
    private Map<OMAbstractModelElement, IEditable> editableMap;

    public PolylineEditor(OMAbstractModelElement ownerElement, IEditable ownerEditable) {
        // The compound editor receives a one-entry map that holds just the owner and its editable.
        super(singletonMap(ownerElement, ownerEditable) );        
        this.ownerElement = ownerElement;
        this.ownerEditable = ownerEditable; 
        this.editableMap = this.editableMap;
    }
    
    public PointableEditor createPointableEditor() {
        if (ownerElement instanceof Curve) {
            return new CurveEditor(ownerElement, ownerEditable);
        } else {
            return new PointableEditor(ownerElement, ownerEditable);
        }
    }
    
    private static Map<OMAbstractModelElement, IEditable> singletonMap(OMAbstractModelElement owner, IEditable editable) {
        // Capacity 1 with load factor 1 lets the single entry fit without the map growing.
        Map<OMAbstractModelElement, IEditable> result = new HashMap<OMAbstractModelElement, IEditable>(1, 1);
        result.put(owner, editable);
        
        return result;
    }
        
    @Override
    protected void createHandles() {
        super.createHandles();
        if (supportsOperation(LabelMoveOperation.class)) {
            handles.add(new LabelHandle(ownerEditable));
        }
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> class_) {
        if (class_ == LabelMoveOperation.class)
            return (ownerEditable instanceof ILabeled);
        else 
            return super.supportsOperation(class_);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IOperation> T createOperation(Class<T> class_) {

        // Label moves are built against the owner editable, and other classes go to the compound
        // editor.
        if (class_ == LabelMoveOperation.class)
            return (T) new LabelMoveOperation(ownerEditable); 
        else 
            return super.createOperation(class_);
    }

    PropertyChangeListener labelListener = new PropertyChangeListener() {
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updater.update();
        }
    };
    
    @Override
    public void activate() {
        super.activate();
        // The label is looked up at activation. No listener is added when the editable is
        // unlabeled or has no label.
        if (ownerEditable instanceof ILabeled) {
            EditableLabel label = ((ILabeled)ownerEditable).getLabel();
            if (label != null) {
                label.getModel().addPropertyChangeListener(labelListener);
            }
        }
    }

    @Override
    public void deactivate() {
        // The listener is removed from the label found at this moment, before the compound editor
        // deactivates.
        if (ownerEditable instanceof ILabeled) {
            EditableLabel label = ((ILabeled)ownerEditable).getLabel();
            if (label != null) {
                label.getModel().removePropertyChangeListener(labelListener);
            }
        }
        super.deactivate();
    }
}
