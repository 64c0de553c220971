package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * This class is used when editable element consists of one or more other
 * model objects. This editable has origin model object which is used for moving
 * and alignment.
 */
public abstract class AbstractOriginableEditable<T extends OMAbstractGraphicalElement>
        extends AbstractGraphicalEditable<T>
        implements IOriginable {

    private T origin;

    public AbstractOriginableEditable(T origin) {
        super(origin);
        // Origin and model start as the same object. setOrigin can later change the origin alone.
        setOrigin(origin);
    }

    @Override
    public T getOrigin() {
        return origin;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setOrigin(OMAbstractModelElement origin) {
        // Because of erasure, this cast is unchecked at runtime. A wrong type fails only where the
        // origin is used as T.
        this.origin = (T) origin;
    }
}
