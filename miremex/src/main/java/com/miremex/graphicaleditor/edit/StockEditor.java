/*
 * Edits a stock with an optional label handle and one resize handle, and maps StockResizeOperation
 * to an operation on the same stock.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.resize.StockResizeHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.resize.StockResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

public class StockEditor extends GenericEditor {
    /**
     * Cast once in the constructor, so a non-EditableStock editable fails at construction.
     */
    private EditableStock stock;

    public StockEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
        stock = (EditableStock)editable;
    }

    @Override
    protected void createHandles() {
        if (this.supportsOperation(LabelMoveOperation.class))
            this.handles.add(new LabelHandle(editable));
        // The resize handle is always added after the optional label handle.
        this.handles.add(new StockResizeHandle(stock));
    }

    @Override
    public <T extends IOperation> T createOperation(Class<T> operation) {
        // Built on the cached stock, and any other operation falls through to GenericEditor.
        if (operation == StockResizeOperation.class)
            return (T) new StockResizeOperation(stock);
        return super.createOperation(operation);
    }
}
