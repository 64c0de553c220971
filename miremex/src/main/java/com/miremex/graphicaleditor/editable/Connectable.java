package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Set;

/**
 * Interface for wrapper of model element which can be connected by a
 * {@link Connection}.
 */
public interface Connectable {
    
    /**
     * Method to describe the connection of the element to other elements,
     * copied together with this element.
     *
     * @param p
     *      set of elements for the connection calculation
     */
    void connect(Set<OMAbstractModelElement> p);
    
    /**
     * Method is used to describe connections to the connectables which are lost after dropping elements.
     */
    void drop(Set<OMAbstractModelElement> e);
}
