/*
 * Wraps a BulkConveyorBelt model for editing, taking all polyline and segment behavior from
 * EditableSegments unchanged.
 */
package com.miremex.graphicaleditor.editable.markup.fluid;

import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;

public class EditableFluidConveyor extends EditableSegments<BulkConveyorBelt> {
    public EditableFluidConveyor(BulkConveyorBelt model) {
        super(model);
    }
}
