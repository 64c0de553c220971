/*
 * Gives a pointer a point handle at index 0, a connection handle at index 1, and a label handle
 * when label moves are supported.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class PointerEditor extends GenericEditor {

    public PointerEditor(OMAbstractModelElement model, 
            IEditable editable) {
        super(model, editable);
        
    }

    @Override
    protected void createHandles() {
            // Generic handles are not added here, and the editable must be a Connection for the
            // cast to hold.
            handles.add( new PointHandle(editable, 0) );
            handles.add( new ConnectionHandle((Connection)editable, 1) );
            if (supportsOperation(LabelMoveOperation.class)) {
                handles.add(new LabelHandle(editable));
            }
    }
}
