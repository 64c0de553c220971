/*
 * Base wrapper that holds one model element. getModel returns it as the type parameter, and
 * setModel accepts any model element and stores it through a cast.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Default implementation for editable wrapper of model elements.
 */
public abstract class AbstractEditable<T extends OMAbstractModelElement> implements IEditable, ILabeled, IPositionable {

    /**
     * Model instance.
     */
    protected T model;

    protected AbstractEditable(T model) {
        setModel(model);
    }

    @SuppressWarnings("unchecked")
    public T getModel() {
        return model;
    }

    public void setModel(OMAbstractModelElement model) {
        // Because of erasure, this cast to T does no check here, so a wrong element type shows up
        // only where the typed result is used.
        this.model = (T) model;
    }
}
