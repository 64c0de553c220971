/*
 * Presents a conveyor node's diameter as a pixel radius, converting through the origin's scale in
 * both directions.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.IConveyorNodeWithDiameter;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

public abstract class AbstractEditableDiameterConveyorNode<T extends AbstractControlledConveyorNode & IConveyorNodeWithDiameter>
							extends AbstractEditableConveyorConnectable<T> {

	public AbstractEditableDiameterConveyorNode(T model) {
		super(model);
	}

	public double getRadius() {
		IUnitValue diameter = ((IConveyorNodeWithDiameter)model).getDiameter();
		// The diameter is converted to pixels and halved; a diameter of 40 pixels gives a radius
		// of 20.
		double result = ScaleUtilities.toPixels(getOrigin(), diameter)/2;
		return result;
	}

	public void setRadius(double radius) {
		((IConveyorNodeWithDiameter)model).setDiameter(
				ScaleUtilities.toUnits(radius*2, getOrigin(), ((IConveyorNodeWithDiameter)model).getDiameter()));
	}

}
