/*
 * Edits a scale element with a fixed set of operations: drop, move, rotate and resize, the last
 * two only when the editable implements IRotatable or IResizable. Handles are rebuilt from scratch
 * from that set. When the committed length differs from the original, the command gets the scale
 * update commands built by ScaleProcessor.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.RulerHandle;
import com.miremex.graphicaleditor.operations.DropOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.commands.ScaleProcessor;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Scale;

public class ScaleEditor extends GenericEditor {

    public ScaleEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> operation) {
        // This is a closed list: any other operation returns false without asking GenericEditor.
        if (operation == DropOperation.class)
            return true;
        else if (operation == ResizeOperation.class)
            return editable instanceof IResizable;
        else if (operation == RotateOperation.class)
            return editable instanceof IRotatable;
        else if (operation == MoveOperation.class)
            return true;

        return false;
    }

    @Override
    protected void createHandles() {
        // Clearing first means a rebuild does not pile up handles from a previous call.
        handles.clear();

        if (supportsOperation(RotateOperation.class))
            handles.add(new RotateHandle(editable));

        if (supportsOperation(ResizeOperation.class)) {
            // Two ruler handles, with indices 1 and 3.
            handles.add(new RulerHandle(editable, 1));
            handles.add(new RulerHandle(editable, 3));
        }
        if (supportsOperation(MoveOperation.class) && editable instanceof ICenterable) {
            ICenterable c = (ICenterable)editable;
            double[] delta = c.getCenterDelta();
            // The center handle appears only when both components of the center delta are exactly
            // zero. getCenterDelta must return at least two values.
            if (delta[0] == 0 && delta[1] == 0)
                handles.add(new CenterHandle(editable));
        }
    }

    @Override
    public EditCommand createCommand() {
        EditCommand command = super.createCommand();

        Scale newModel = (Scale) editable.getModel();
        Scale origModel = (Scale) this.model;

        //change model length
        if(newModel.getLength() != origModel.getLength()) {
            command.addAll(ScaleProcessor.createScaleUpdateCommands(origModel));
        }

        return command;
    }
}
