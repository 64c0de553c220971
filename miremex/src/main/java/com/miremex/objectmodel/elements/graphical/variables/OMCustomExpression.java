/*
 * An expression that also carries coordinates: a list of slice item references of any referenced
 * type, replaced as a whole through setCoordinates.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.OMExpression;
import com.miremex.objectmodel.elements.references.ISliceItemReference;

import java.util.List;

public interface OMCustomExpression extends OMExpression {
    List<ISliceItemReference<?>> getCoordinates();

    void setCoordinates(List<ISliceItemReference<?>> coordinates);
}
