/*
 * Wraps a Pipe model for editing as an originable element whose points are exposed through
 * IPointablePolylineModel; it adds no behavior of its own.
 */
package com.miremex.graphicaleditor.editable.markup.fluid;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;

public class EditableFluidPipeline extends AbstractOriginableEditable<Pipe> implements IPointablePolylineModel {
    public EditableFluidPipeline(Pipe model) {
        super(model);
    }
}
