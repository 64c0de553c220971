/*
 * Base for conveyor editables that can be connection ends; it places connection bounds at the
 * origin's path bounds, shifted from the origin's location to the edited model's location.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.markup.rail.AbstractEditablePointNode;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.ui.CoordinateRounder;

public abstract class AbstractEditableConveyorConnectable<T extends OMAbstractGraphicalElement> extends AbstractEditablePointNode<T>
																									implements ConvweyorConnectable {

	public AbstractEditableConveyorConnectable(T model) {
		super(model);
	}

	@Override
	protected void findConnectionBounds() {
		PathHelper.getBoundsOf(rect, getOrigin());
		// Worked example: path bounds at (70,70), origin at (50,50), model at (60,40); the bounds
		// end up at (80,60).
		rect.translate(CoordinateRounder.getLocation(getOrigin()).negate());
		rect.translate(CoordinateRounder.getLocation(getModel()));
	}

}
