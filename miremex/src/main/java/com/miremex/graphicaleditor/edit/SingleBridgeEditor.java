/*
 * Edits a single bridge. It keeps the generic handles and adds a bridge-middle crane handle when
 * the bridge sits inside an overhead crane. It maps OverheadCraneOperation to an operation on the
 * editable, which must be an EditableSingleBridge.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.material.EditableSingleBridge;
import com.miremex.graphicaleditor.handles.resize.OverheadCraneHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.resize.OverheadCraneOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;

public class SingleBridgeEditor extends GenericEditor {

    public SingleBridgeEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    protected void createHandles() {
        super.createHandles();

        // The crane handle depends only on the model's current parent, so a bridge outside an
        // OverheadCrane gets just the generic handles.
        if (model.getParent() instanceof OverheadCrane) {
            handles.add(new OverheadCraneHandle((EditableSingleBridge)editable, OverheadCraneHandle.Type.BRIDGE_MIDDLE));
        }
    }

    @Override
    public <T extends IOperation> T createOperation(Class<T> operation) {
        // The editable is cast without a check, and any other operation falls through to
        // GenericEditor.
        if (operation == OverheadCraneOperation.class) {
            return (T) new OverheadCraneOperation((EditableSingleBridge)editable);
        }

        return super.createOperation(operation);
    }
}
