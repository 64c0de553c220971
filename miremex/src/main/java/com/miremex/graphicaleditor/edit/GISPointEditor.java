/*
 * Edits a single GIS point by substituting a GIS-specific move operation for the generic one;
 * everything else is inherited from GenericEditor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.operations.GISMoveOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class GISPointEditor extends GenericEditor {
    public GISPointEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    public <T extends IOperation> T createOperation(Class<T> operation) {
        if (supportsOperation(operation)) {
            // isAssignableFrom on the requested class means a request for MoveOperation or any of
            // its supertypes yields a GISMoveOperation, while a request for a subclass of
            // MoveOperation falls through to the superclass.
            if (operation.isAssignableFrom(MoveOperation.class)) {
                return (T) new GISMoveOperation(editable);
            }
        }
        return super.createOperation(operation);
    }
}
