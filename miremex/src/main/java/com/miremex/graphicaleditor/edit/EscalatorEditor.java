/*
 * Edits an escalator group by extending the generic editor's handles: resize, rotate, center and
 * label handles are added only when the matching operation is supported, four EscalatorHandle edge
 * handles are always added, and an INTERNAL handle is added when the group has more than one
 * graphical child. While the editor is active, a listener on the model rebuilds the handles
 * whenever a child is added or removed, so the INTERNAL handle follows the cell count.
 * EscalatorResizeOperation is always reported as supported and is built here; every other request
 * goes to GenericEditor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.EscalatorHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.EscalatorResizeOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class EscalatorEditor extends GenericEditor {
    /**
     * Reacts only to events whose source is this editor's own model and whose property name is
     * "Child added" or "Child removed"; other events are ignored. Casting the source assumes every
     * event it receives comes from an OMAbstractModelElement.
     */
    private PropertyChangeListener childChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            OMAbstractModelElement src = (OMAbstractModelElement) evt.getSource();
            boolean isInsGroup = "Child added".equals(evt.getPropertyName());
            boolean isRemGroup = "Child removed".equals(evt.getPropertyName());
            if(src == model && (isInsGroup || isRemGroup)) {
                recreateHandles();
            }
        }
    };
    @Override
    public void activate() {
        super.activate();
        // Registered after the superclass activates and removed again in deactivate, so the
        // handles are rebuilt on child changes only while the editor is active.
        ModelUtilities.addPropertyChangeListener(model, childChangeListener);
    }
    @Override
    public void deactivate() {
        super.deactivate();
        // The field holds a single listener instance, so the instance removed here is the same one
        // that activate added.
        ModelUtilities.removePropertyChangeListener(model, childChangeListener);
    }
    public EscalatorEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    protected void createHandles() {
        // The eight resize handles appear only when resizing is supported; their integer arguments
        // are passed to ResizeHandle unchanged.
        if (supportsOperation(ResizeOperation.class)) {
            handles.add(new ResizeHandle(editable, 13));
            handles.add(new ResizeHandle(editable, 15));
            handles.add(new ResizeHandle(editable, 5));
            handles.add(new ResizeHandle(editable, 7));
            handles.add(new ResizeHandle(editable, 1));
            handles.add(new ResizeHandle(editable, 12));
            handles.add(new ResizeHandle(editable, 4));
            handles.add(new ResizeHandle(editable, 3));
        }
        if (supportsOperation(RotateOperation.class)) {
            handles.add(new RotateHandle(editable));
        }
        // Both move support and an editable that reports a center offset are required before the
        // center handle is considered.
        if(supportsOperation(MoveOperation.class) && editable instanceof ICenterable) {
            double[] delta = ((ICenterable) editable).getCenterDelta();
            // the center handle is shown only when the center is not offset
            if(delta[0] == 0 && delta[1] == 0) {
                handles.add(new CenterHandle(editable));
            }
        }
        if(supportsOperation(LabelMoveOperation.class)) {
            handles.add(new LabelHandle(editable));
        }
        // These four edge handles are added whatever operations are supported.
        handles.add(new EscalatorHandle(editable, EscalatorHandle.Type.LOWER));
        handles.add(new EscalatorHandle(editable, EscalatorHandle.Type.UPPPER));
        handles.add(new EscalatorHandle(editable, EscalatorHandle.Type.LEFT));
        handles.add(new EscalatorHandle(editable, EscalatorHandle.Type.RIGHT));
        // The cast assumes this editor's model is an EscalatorGroup; any other model type throws
        // ClassCastException here.
        EscalatorGroup g = (EscalatorGroup) model;
        // internal cell boundary can be changed in case there are more than one cells
        if(g.getGraphicalChildren().size() > 1) {
            handles.add(new EscalatorHandle(editable, EscalatorHandle.Type.INTERNAL));
        }
    }

    @Override
    public <T extends IOperation> T createOperation(Class<T> operation) {
        // Matched by class identity, so only a request for exactly EscalatorResizeOperation is
        // built here. The cast assumes the editable is an EditableEscalator.
        if(operation == EscalatorResizeOperation.class) {
            return (T) new EscalatorResizeOperation((EditableEscalator) editable);
        }
        return super.createOperation(operation);
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> op) {
        // Returns true whatever the superclass decides, which matches createOperation building
        // this operation itself.
        if(op == EscalatorResizeOperation.class) {
            return true;
        }
        return super.supportsOperation(op);
    }
}
