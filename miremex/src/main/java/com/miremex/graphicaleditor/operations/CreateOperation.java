/*
 * Creates an element by placing a positionable editable at the drag's start location on each
 * update. Subclasses override updateEditable() to shape it further and use startLocationSet for
 * one-time setup.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;

public class CreateOperation extends AbstractEditOperation {
    
    protected IEditable editable;
    protected boolean startLocationSet = false;
    
    public CreateOperation(IEditable editable) {
        this.editable = editable;
    }
    
    @Override
    public void update() {
        updateEditable();
    }
    
    /**
     * The editable must implement IPositionable, or these casts throw.
     */
    protected void updateEditable() {
        ((IPositionable)editable).setX(getStartLocation().x);
        ((IPositionable)editable).setY(getStartLocation().y);
    }
    
    public void setStartLocationSet(boolean startLocationSet) {
        this.startLocationSet = startLocationSet;
    }
}
