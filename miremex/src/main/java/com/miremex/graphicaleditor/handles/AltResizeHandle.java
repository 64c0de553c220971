/*
 * Resize handle placed and drawn as ResizeHandle, except that dragging it starts an
 * AltResizeOperation instead of the inherited operation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.AltResizeOperation;

public class AltResizeHandle extends ResizeHandle {

    public AltResizeHandle( IEditable editable, int type ) {
        super( editable, type );
    }

    @Override
    public Class<? extends AbstractHandleOperation> getOperationClass() {
        return AltResizeOperation.class;
    }

}
