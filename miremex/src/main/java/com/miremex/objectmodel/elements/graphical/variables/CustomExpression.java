/*
 * Pairs an expression with a list of slice item references giving the array coordinates it applies
 * to; setCoordinates replaces the whole list and fires "Coordinates".
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.references.ISliceItemReference;

import java.util.ArrayList;
import java.util.List;

/**
 * The expression of a system dynamics array variable for some items of its dimensions.
 */
public class CustomExpression extends Expression implements OMCustomExpression {

	/**
	 * Starts empty; the getter returns this live list, so edits made through it fire no event.
	 */
	private List<ISliceItemReference<?>> coordinates = new ArrayList<>();

	public CustomExpression() {
		super();
	}

	@Override
	public List<ISliceItemReference<?>> getCoordinates() {
		return coordinates;
	}

	@Override
	public void setCoordinates(List<ISliceItemReference<?>> coordinates) {
		List<ISliceItemReference<?>> old = this.coordinates;
		this.coordinates = coordinates;
		firePropertyChange("Coordinates", old, coordinates);
	}
}
