/*
 * Edits a single escalator by adding a direction handle to the generic handles and always
 * declaring the direction operation supported.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableSingleEscalator;
import com.miremex.graphicaleditor.handles.EscalatorDirectionHandle;
import com.miremex.graphicaleditor.operations.EscalatorDirectionOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class SingleEscalatorEditor extends GenericEditor{
    public SingleEscalatorEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    protected void createHandles() {
        super.createHandles();
        // Appended after the generic handles. The cast requires an EditableSingleEscalator
        // editable.
        handles.add(new EscalatorDirectionHandle((EditableSingleEscalator)editable));
    }

    @Override
    public boolean supportsOperation( Class<? extends IOperation> operation )
    {
        // Reported as supported for every escalator, and other classes are still answered by
        // GenericEditor.
        if (operation == EscalatorDirectionOperation.class)
            return true;

        return super.supportsOperation (operation);
    }
}
