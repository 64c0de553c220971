/*
 * Base editable for controlled conveyor nodes that exposes the model's radius for reading and
 * writing by passing each call straight to the model.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;

public abstract class AbstractEditableControlledNode<T extends AbstractControlledConveyorNode>
        extends AbstractEditableConveyorConnectable<T> {

    public AbstractEditableControlledNode(T model) {
        super(model);
    }

    public double getRadius() {
        return model.getRadius();
    }

    public void setRadius(double radius) {
        model.setRadius(radius);
    }
}
