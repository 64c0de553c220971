/*
 * Extends connection editing for transitions with a handle for the transition icon and the
 * operation that moves it. The icon handle and TransitionIconMoveOperation both use the editable
 * cast to EditableTransition.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.handles.TransitionIconHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.TransitionIconMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * 
 *Transition editor. Adds a handle for moving the transition icon.
 *
 */
public class TransitionEditor extends ConnectionEditor {

    public TransitionEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }
    
    @Override
    protected void createHandles() {
        // The icon handle is added before the inherited connection handles, so it comes first in
        // the handles list.
        handles.add(new TransitionIconHandle((EditableTransition) editable));
        super.createHandles();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IOperation> T createOperation(Class<T> operation) {
        if (operation == TransitionIconMoveOperation.class) {
            return (T) new TransitionIconMoveOperation((EditableTransition) editable);
        }

        // Any class other than TransitionIconMoveOperation falls back to ConnectionEditor.
        return super.createOperation(operation);
    }
}
