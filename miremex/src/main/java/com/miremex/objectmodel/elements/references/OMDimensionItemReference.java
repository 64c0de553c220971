/*
 * Reference to a dimension item, usable both as a slice item reference and as an item reference.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.dimension.OMDimensionItem;

public interface OMDimensionItemReference extends ISliceItemReference<OMDimensionItem>, OMItemReference<OMDimensionItem> {
}
