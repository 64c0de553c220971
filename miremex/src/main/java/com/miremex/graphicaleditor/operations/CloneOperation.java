/*
 * Moves copies of one or more editables the way a move does. The operation is named after the
 * element when there is one, or given a generic text when there are several. For stations and rack
 * storages, each editable's origin is taken out of the inherited exclusions set.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.ui.UiStrings;

import java.util.Collection;

public class CloneOperation extends MoveOperation {
    
    private String operationName;
    
    public CloneOperation(IEditable editable) {
        super(editable);
        operationName = UiStrings.CLONE_OPERATION_PREFIX + " " + editable.getModel().getName();
        excludeOrigin(editable);
    }
    
    public CloneOperation(Collection<IEditable> editables) {
        super(editables);
        operationName = UiStrings.CLONE_ELEMENTS_OPERATION;
        editables.forEach(this::excludeOrigin);
    }
    
    @Override
    public String getOperationString() {
        return operationName;
    }
    
    @Override
    public String getStatusMessage() {
        return UiStrings.CLONE_STATUS_MESSAGE;
    }
    
    private void excludeOrigin(IEditable editable) {
        // exclusions may be null. Only stations and rack storages are cast to IOriginable and have
        // their origin removed.
        if(exclusions != null) {
            if(editable instanceof EditableStation || editable instanceof EditableRackStorage) {
                IOriginable origin = (IOriginable) editable;
                exclusions.remove(origin.getOrigin());
            }
        }
    }
}
