/*
 * Edits view areas: after the generic handles, a label handle is added only when supportsOperation
 * allows LabelMoveOperation for this editable.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Editor for view areas.
 */
public class ViewAreaEditor extends GenericEditor {

    public ViewAreaEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    protected void createHandles() {
        super.createHandles();
        
        if (supportsOperation(LabelMoveOperation.class)) {
            handles.add(new LabelHandle(editable));
        }
    }
}
