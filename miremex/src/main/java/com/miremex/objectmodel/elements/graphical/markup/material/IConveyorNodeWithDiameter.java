package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * Conveyor node sized by a diameter carried together with its length unit.
 */
public interface IConveyorNodeWithDiameter {

	/**
	 * Get the diameter.
	 * @return the value of this property
	 */
	IUnitValue<Double, LengthUnits> getDiameter();

	/**
	 * Set the diameter.
	 * @param diameter is the value of this property to set
	 */
	void setDiameter(IUnitValue<Double, LengthUnits> diameter);

}
