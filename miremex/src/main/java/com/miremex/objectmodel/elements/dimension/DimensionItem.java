/*
 * Holds one item of a dimension and an int value, which changes through a setter that fires a
 * Value event. The item works out its position and its referencable parent from its parent element
 * at each call.
 */
package com.miremex.objectmodel.elements.dimension;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.IClassReferencable;

/**
 * One named item of a dimension.
 */
public class DimensionItem extends AbstractModelElement implements OMDimensionItem {

	private int value;

	public DimensionItem() {
		super();
	}

	public DimensionItem(String name) {
		super(name);
	}

	@Override
	public IClassReferencable getClassReferencableParent() {
		// Returns the parent only if it is class-referencable, and null for any other parent or
		// none.
		return getParent() instanceof IClassReferencable parent ? parent : null;
	}

	/**
	 * @return the position of the item in its dimension, or -1 outside one
	 */
	@Override
	public int getIndex() {
		// Found by indexOf on the parent's item list, so the first item is 0 and the third is 2. A
		// parent that is not a dimension gives -1.
		return getParent() instanceof OMDimension dimension ? dimension.getItems().indexOf(this) : -1;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public void setValue(final int value) {
		int old = this.value;
		this.value = value;
		firePropertyChange("Value", old, value);
	}
}
