/*
 * Marks elements that can be arrays by exposing the dimension references they use.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.references.OMDimensionReference;

import java.util.List;

public interface IArrayVariable {
   List<OMDimensionReference> getDimensionReferences();
}
