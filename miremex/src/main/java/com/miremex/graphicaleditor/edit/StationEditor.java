/*
 * Edits a station with a begin handle and an end handle plus an optional label handle, and always
 * supports station resizing.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.resize.StationHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.resize.StationResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class StationEditor extends GenericEditor{
    public StationEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    protected void createHandles() {
        // The generic handles are skipped. End is added before begin, and the editable must be an
        // EditableStation.
        handles.add(new StationHandle((EditableStation)editable, StationHandle.Type.end));
        handles.add(new StationHandle((EditableStation)editable, StationHandle.Type.begin));
        if(supportsOperation(LabelMoveOperation.class))
            handles.add(new LabelHandle(editable));
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> operation) {
        // Only adds support; creating the operation is left to GenericEditor.
        if(operation == StationResizeOperation.class) {
            return true;
        }
        return super.supportsOperation(operation);
    }
}
