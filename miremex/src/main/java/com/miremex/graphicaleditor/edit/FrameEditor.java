/*
 * Edits a frame element with GenericEditor's behaviour but a reduced set of three resize handles.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class FrameEditor extends GenericEditor {

    public FrameEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    protected void createHandles() {
        // Replaces the superclass's handle creation without checking supportsOperation, so these
        // three handles appear whatever operations are supported.
        handles.add(new ResizeHandle(editable, 5));
        handles.add(new ResizeHandle(editable, 1));
        handles.add(new ResizeHandle(editable, 4));
    }

    @Override
    public EditCommand createCommand() {
        return super.createCommand();
    }
}
