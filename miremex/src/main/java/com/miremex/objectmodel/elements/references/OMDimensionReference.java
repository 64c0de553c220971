/*
 * Class reference to a dimension that can also serve as a slice item reference.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.dimension.OMDimension;

public interface OMDimensionReference extends ISliceItemReference<OMDimension>, OMClassReference<OMDimension> {
}
