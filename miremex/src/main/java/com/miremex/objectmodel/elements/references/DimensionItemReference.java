package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.dimension.OMDimensionItem;

/**
 * A reference to one item of a dimension, used as a coordinate of an array variable.
 */
public class DimensionItemReference extends ItemReference<OMDimensionItem> implements OMDimensionItemReference {

	public DimensionItemReference(String packageName, String dimensionName, String itemName) {
		super(packageName, dimensionName, itemName);
	}

	public DimensionItemReference(OMDimensionItem item) {
		super(item);
	}
}
