/*
 * Edits a service point with at most one handle, shown only when rotation is supported.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.ServicePointHandle;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class ServicePointEditor extends GenericEditor {
    public ServicePointEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    protected void createHandles() {
        // GenericEditor's handles are not created here, so the service point handle is the only
        // possible handle.
        if (supportsOperation(RotateOperation.class))
            this.handles.add(new ServicePointHandle(editable));
    }
}
