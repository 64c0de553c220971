/*
 * Edits a GIS map element: it shows eight resize handles and otherwise behaves like the generic
 * editor, except that cloning is refused.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class GISMapEditor extends GenericEditor {
    public GISMapEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }
    @Override
    protected void createHandles() {
        // The handles are added unconditionally, without consulting supportsOperation.
        handles.add(new ResizeHandle(editable, 13));
        handles.add(new ResizeHandle(editable, 15));
        handles.add(new ResizeHandle(editable, 5));
        handles.add(new ResizeHandle(editable, 7));
        handles.add(new ResizeHandle(editable, 1));
        handles.add(new ResizeHandle(editable, 12));
        handles.add(new ResizeHandle(editable, 4));
        handles.add(new ResizeHandle(editable, 3));
    }
    @Override
    public boolean supportsOperation(Class<? extends IOperation> operation) {
        // Compares class objects with equals, so only exactly CloneOperation is refused; every
        // other request, including subclasses of CloneOperation, is decided by GenericEditor.
        if (CloneOperation.class.equals(operation)) return false;
        return super.supportsOperation(operation);
    }
}
