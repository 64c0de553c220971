/*
 * Joins the data-object contract to IReference and redeclares its element, name and readable-name
 * getters without changing their types.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMDataObject;

public interface OMAbstractReference<T extends IReferencable> extends OMDataObject, IReference<T> {
    @Override
    T getElement();

    @Override
    String getElementName();

    @Override
    String getReadableName();
}
