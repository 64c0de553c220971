/*
 * Declares one dimension item with a position index and a settable int value; its parent is
 * returned as an IClassReferencable, which OMDimension is.
 */
package com.miremex.objectmodel.elements.dimension;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;

public interface OMDimensionItem extends NotEngineClass, OMAbstractModelElement, IItemReferencable {

    @Override
    public IClassReferencable getClassReferencableParent();

    /**
     * Only a getter is declared for the index, while the value can also be set.
     */
    public int getIndex();

    public int getValue();
    public void setValue(final int value);

}
