/*
 * Reuses ResizeHandle with the same editable and type, overriding only getOperationClass so that a
 * drag on this handle is carried out by AltResizeOperation.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.AltResizeOperation;

public class AltResizeHandle extends ResizeHandle {

    public AltResizeHandle(IEditable editable, int type) {
        super(editable, type);
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return AltResizeOperation.class;
    }

}
