package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.dimension.OMDimension;

/**
 * A reference to a dimension, used whole as a coordinate of an array variable.
 */
public class DimensionReference extends ClassReference<OMDimension> implements OMDimensionReference {

	public DimensionReference(String packageName, String dimensionName) {
		super(packageName, dimensionName);
	}

	public DimensionReference(OMDimension dimension) {
		super(dimension);
	}
}
